/*
 * Edits the self-evaluation section of a resume. The existing text arrives in the "desc" extra and
 * is shown unless it equals the placeholder prompt, and a text watcher keeps a character counter
 * up to date. Saving non-blank text sends it through ResumeViewModel, and the callback returns it
 * to the caller as "content" with result code 120.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import kotlinx.android.synthetic.main.activity_resume_self_introduce.*

class ResumeSelfIntroduceActivity : BaseActionBarActivity() {

    private val viewModel: ResumeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            ResumeViewModel::class.java
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resume_self_introduce)
        setActionBarTitle("自我介绍")
        val oldData = intent.getStringExtra("desc")
        // Comparing against the prompt text keeps that prompt out of the editable field.
        if (oldData != "完善自我评价能让招聘方充分了解你") {
            tv_input_intro.setText(oldData)
        }

        tv_input_intro.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or whitespace-only text shows 0; otherwise the raw length is shown, so "
                // hi" reads 4/200.
                if (s.isNullOrBlank()) {
                    text_number.text = "0/200字"
                } else {
                    text_number.text = "${s.length}/200字"
                }
            }
        })

        this.setConfirmButtonOnClickListener("保存", R.color.yulan) {
            var content = tv_input_intro.text.toString()
            if (content.isNotBlank()) {
                loading(this, true)
                // The callback shows the server message and finishes with the result whatever that
                // message says.
                viewModel.resumeAddSelfEvaluation(content) {
                    loading(this, false)
                    showToast(it.message)
                    val intent = Intent()
                    intent.putExtra("content", content)
                    this.setResult(120, intent)
                    this.finish()
                }
            } else showToast("请先输入自我评价吧！")
        }

    }
}
