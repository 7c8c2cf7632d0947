/*
 * Registers a new account with a phone number, SMS code and password. The get-code button checks
 * the phone, starts a 60-second countdown on itself and asks LoginViewModel for a code, and the
 * callback stores the phone in regPhone. The register button runs local checks, including that
 * regPhone still matches the entered number, then calls LoginViewModel.register. On code 1000 it
 * caches the token and phone, returns result 101 and closes. Other links open the login screen or
 * web previews of the agreement and privacy documents.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.LoginViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
    }

    /**
     * Set only after a code request returns; checkVerificationCode compares it to the current
     * input, so editing the number after requesting a code forces a new request.
     */
    private var regPhone: String = "" //注册页面记录的手机号码

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_to_login).setOnClickListener {
            startActivity<LoginActivity>()
        }
        findViewById<ShapeTextView>(R.id.to_register).setOnClickListener {
            closeSoftKeyInput(this)
            register()
        }

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            startActivity<DocumentWebPreviewActivity>("path" to App.agreementUrl, "title" to "用户协议")
        }

        findViewById<TextView>(R.id.tv_policy).setOnClickListener {
            startActivity<DocumentWebPreviewActivity>("path" to App.privacyUrl, "title" to "隐私政策")
        }

        findViewById<ShapeTextView>(R.id.tv_get_code).setOnClickListener {
            if (checkPhone()) {
                loading(this, true)
                // The subscriber shows the remaining seconds and keeps the button unclickable
                // until a zero value arrives, which re-enables it with retry text; addDisposable
                // registers the subscription with the base class.
                val disposable =
                    RxTimeHelper.countdown(60).subscribe { seconds: Int? ->
                        if (seconds == null || seconds != 0) {
                            tv_get_code.setClickable(false)
                            tv_get_code.setText(seconds.toString() + "秒后获取")
                        } else {
                            tv_get_code.setClickable(true)
                            tv_get_code.setText("再次获取验证码")
                        }
                    }
                addDisposable(disposable)
                getVerificationCode()
                tv_get_code.setClickable(false)
            }
        }
    }


    /**
     * 获取验证码
     */
    fun getVerificationCode() {
        val phone = edt_input_phone.text.toString()
        viewModel.getVerificationCode(
            phone,
            1//注册
        ) {
            // The phone is recorded and the loading indicator cleared only here, after the view
            // model reports back.
            regPhone = phone
            loading(this, false)
        }
    }

    //开始注册，验证手机号码、验证码、密码等通过以后开始请求注册操作
    private fun register() {
        // Because the checks short-circuit, only the first failing one shows its toast: code
        // first, then password, then phone.
        if (checkVerificationCode() && checkRegPassword() && checkPhone()) {
            loading(this, true)
            viewModel.register(
                edt_input_phone.text.toString(),
                edt_input_pass.text.toString(),
                edt_input_code.text.toString()
            ) {
                loading(this, false)
                if (it.code == 1000) {
                    showToast("注册成功")
                    //保存Token值
                    if (!it.data.token.isBlank()) {
                        Constant.TOKEN = it.data.token
                        Constant.IS_LOGIN = true
                    }
                    localCache(this, Constant.TOKEN_KEY, Constant.TOKEN)
                    localCache(this, Constant.USER_PHONE_KEY, edt_input_phone.text.toString())
                    // Result code 101 tells the launching screen that registration succeeded.
                    setResult(101)
                    finish()

                } else {
                    showToast(it.message)
                }
            }
        }
    }

    //确保注册的用户有获取过验证码，验证码由服务器比对
    private fun checkVerificationCode(): Boolean {

        // A mismatch covers both never requesting a code and requesting one for a different
        // number.
        if (regPhone != edt_input_phone.text.toString()) {
            showToast("您还未获取验证码")
        } else if (edt_input_code.text.toString().isBlank()) {
            showToast("请先输入验证码")

        } else {
            return true
        }

        return false
    }

    //检验注册的手机号是否合法
    fun checkPhone(): Boolean {
        if (edt_input_phone.text.toString()
                .isBlank() || !isMobileNO(edt_input_phone.text.toString())
        ) {
            showToast("请输入正确的手机号")
            return false
        } else {
            return true
        }
    }

    /**
     * Accepts 6 to 12 characters inclusive: 5 characters fail the first length test, 13 fail the
     * second and 12 pass. Input of only whitespace counts as empty.
     */
    private fun checkRegPassword(): Boolean {
        if (edt_input_pass.text.toString().isBlank()) {
            showToast("请输入密码")
            return false
        } else if (edt_input_pass.text.length < 6) {
            showToast("密码不能少于6位")
            return false
        } else if (edt_input_pass.text.length > 12) {
            showToast("密码不能大于12位")
            return false
        } else {
            return true
        }
    }


}
