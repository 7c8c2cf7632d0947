package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel

/**
 * 我的招聘,我要招聘
 */
class MyWantInviteActivity:BaseActionBarActivity() {
    /**
     * Created lazily with NewInstanceFactory, so the first call builds it, which is the first
     * submit that passes both checks.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            MineViewModel::class.java
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_want_invite)
        setActionBarTitle("我要招聘")
        // Each tap reads all three inputs afresh into the fields below and then validates them
        // before anything is sent.
        findViewById<ShapeTextView>(R.id.commit_invite).setOnClickListener {
            mobile = findViewById<EditText>(R.id.tv_mobile).text.toString()
            name = findViewById<EditText>(R.id.tv_contact_people).text.toString()
            remark = findViewById<EditText>(R.id.edt_remark_desc).text.toString()

            // Name is checked before mobile, so when both are blank only the name prompt appears;
            // the remark may stay empty.
            when {
                name.isBlank() -> {
                    showToast("请输入您的姓名！")
                }
                mobile.isBlank() -> {
                    showToast("请输入手机号！")
                }
                else -> {
                    // The loading indicator stays up until the callback runs, where it is turned
                    // off again.
                    loading(this,true)
                    // Whatever the callback reports, its message is shown as a toast and the
                    // activity closes.
                    viewModel.wantInvite(mobile, name,remark){
                        showToast(it.message)
                        loading(this,false)
                        this.finish()
                    }
                }
            }

        }


        // Keeps the counter label in step with the remark field on every edit.
        findViewById<EditText>(R.id.edt_remark_desc)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Text of only whitespace counts as zero, so "   " shows "0/200字", while "ab
                    // c" shows "4/200字" because spaces inside non-blank text are counted.
                    if(s.isNullOrBlank()){
                        findViewById<TextView>(R.id.tv_number).text = "0/200字"
                    }else{
                        findViewById<TextView>(R.id.tv_number).text = "${s.length}/200字"
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
    }

    /**
     * Start empty and are overwritten on every submit tap.
     */
    private var mobile = ""
    private var name = ""
    private var remark = ""
}
