/*
 * Handles a password reset by phone. Tapping the code button checks the phone, starts a 60-second
 * countdown on that button and asks the view model for a code with type 3. Its callback stores the
 * phone in regPhone. Submitting runs the code, password and phone checks, then sends all three
 * fields to the view model. regPhone links the two flows: a submission is refused unless the phone
 * field still holds the number the code was requested for.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_forget_pass.*

class ForgetPassActivity : BaseActionBarActivity() {
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java) }

    private var regPhone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass)
        // The "type" extra only picks the action bar title: 1 and 2 each get their own title, and
        // any other value, or a missing extra (default 0), gets the third.
        if (intent.getIntExtra("type", 0) == 1) {
            setActionBarTitle("设置密码")
        } else if (intent.getIntExtra("type", 0) == 2) {
            setActionBarTitle("修改密码")
        } else {
            setActionBarTitle("忘记密码")
        }
        findViewById<ShapeTextView>(R.id.tv_get_code).setOnClickListener {
            //获取验证码
            if (checkPhone()) {
                loading(true)
                // Each tick updates the button. At 0 it becomes clickable again with the retry
                // text; any other value disables it and shows the seconds left, so 42 shows
                // "42秒后获取".
                addDisposable(RxTimeHelper.countdown(60).subscribe {
                    if (it == 0) {
                        tv_get_code.isClickable = true
                        tv_get_code.text = "再次获取验证码"
                    } else {
                        tv_get_code.isClickable = false
                        tv_get_code.text = "${it}秒后获取"
                    }
                })
                getVerificationCode()
                // Disables the button at once instead of waiting for the countdown's first
                // emission.
                tv_get_code.isClickable = false
            }
        }
        findViewById<ShapeTextView>(R.id.commit_forget).setOnClickListener {
            forgetPassword()
        }
    }


    fun getVerificationCode() {
        val phone = edt_input_phone.text.toString()
        viewModel.getVerificationCode(phone, 3) {
            // regPhone is set only when this callback runs, so until then checkVerificationCode
            // reports that no code has been obtained.
            regPhone = phone
            loading(false)
        }
    }

    /**
     * 提交忘记密码
     */
    private fun forgetPassword() {
        // With && only the first failing check runs and shows its toast. The code check comes
        // first, so an unrequested code is reported before a bad password.
        if (checkVerificationCode() && checkRegPassword() && checkPhone()) {
            loading(true)
            viewModel.forgetPassword(edt_input_phone.text.toString(), edt_input_pass.text.toString(), edt_input_code.text.toString()) {
                showToast(it.message)
                // A refused answer (code not 1000, e.g. a wrong SMS code) keeps the screen open.
                if (it.code == 1000) finish() else loading(false)
            }
        }

    }

    /**
     * 检查注册手机号
     */
    fun checkPhone(): Boolean {
        if (edt_input_phone.text.toString().isBlank()) {
            showToast("请输入正确的手机号")
            return false
        } else if (!isMobileNO(edt_input_phone.text.toString())) {
            showToast("请输入正确的手机号")
            return false
        }
        return true
    }

    /**
     * 检查验证码
     */
    private fun checkVerificationCode(): Boolean {
        // Editing the phone after requesting a code makes the fields differ, so a new code must be
        // requested.
        if (regPhone != edt_input_phone.text.toString()) {
            showToast("您还未获取验证码")
        } else if (edt_input_code.text.toString().isBlank()) {
            showToast("请先输入验证码")
        } else {
            return true
        }
        return false
    }

    /**
     * 检查注册密码
     */
    private fun checkRegPassword(): Boolean {
        if (edt_input_pass.text.toString().isBlank()) {
            showToast("请输入密码")
        } else if (edt_input_pass.text.length < 6) {
            showToast("密码不能少于6位")
        } else if (edt_input_pass.text.length > 12) {
            showToast("密码不能大于12位")
        } else {
            return true
        }
        return false
    }
}
