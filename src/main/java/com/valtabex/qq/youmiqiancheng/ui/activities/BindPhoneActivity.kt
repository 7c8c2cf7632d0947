package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.startActivity

/**
 * Binds a phone number, verified by SMS code, to the identity passed in the extras "openId",
 * "unionid" and "wxName". The caller gets result 101 once the phone is bound.
 */
class BindPhoneActivity : BaseActionBarActivity() {
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        setActionBarTitle("绑定手机号")
        initView()
        tv_user_agreement.setOnClickListener {
            startActivity<DocumentWebPreviewActivity>(
                "path" to App.agreementUrl,
                "title" to "用户协议"
            )
        }
        tv_policy.setOnClickListener {
            startActivity<DocumentWebPreviewActivity>(
                "path" to App.privacyUrl,
                "title" to "隐私政策"
            )
        }

    }

    private fun initView() {

        tv_get_code.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // Each countdown tick relabels the button with the seconds left and keeps it
                // unclickable. At 0 it becomes clickable again. The subscription is tracked
                // through addDisposable.
                addDisposable(
                    RxTimeHelper.countdown(60).subscribe { integer ->
                        if (integer != null && integer == 0) {
                            tv_get_code.isClickable = true
                            tv_get_code.text = "再次获取验证码"
                        } else {
                            tv_get_code.isClickable = false
                            tv_get_code.text = "${integer.toString()}秒后获取"
                        }
                    })

                getVerificationCode()
                // Disabled at once, not on the first tick, so a quick second tap cannot start
                // another countdown and request.
                tv_get_code.isClickable = false
            }
        }

        stv_bind.setOnClickListener {
            if (checkVerificationCode()) bindPhone()
        }
    }

    private var regPhone = ""

    private fun getVerificationCode() {
        val phone = edt_input_phone.text.toString()
        viewModel.getVerificationCode(phone, 4) {
            // Stores the number the code was sent to. This lets a later phone change be detected.
            regPhone = phone
            loading(false)
        }
    }

    private fun bindPhone() {
        loading(true)
        viewModel.bindPhone(
            edt_input_code.text.toString(),
            edt_input_phone.text.toString(),
            intent.getStringExtra("openId"),
            intent.getStringExtra("unionid"),
            intent.getStringExtra("wxName")
        ) {
            loading(false)

            showToast(it.message)

            // A refused answer (code not 1000, e.g. a wrong SMS code) keeps the screen open.
            if (it.code == 1000) {
                // Only a "login" caller is logged in here. A blank returned token keeps the existing
                // Constant.TOKEN, which is cached again.
                if (intent.getStringExtra("type") == "login") {
                    //是从登陆界面过来的，绑定成功直接登陆
                    if (it.data.token.isNotBlank()) Constant.TOKEN = it.data.token
                    Constant.IS_LOGIN = Constant.TOKEN.isNotBlank()
                    localCache(this, Constant.TOKEN_KEY, Constant.TOKEN)
                    localCache(this, Constant.USER_PHONE_KEY,edt_input_phone.text.toString())
                }

                // Result 101 is returned on success, whether or not the caller was "login".
                setResult(101)
                finish()
            }
        }
    }

    private fun checkPhone(): Boolean {
        if (edt_input_phone.text.toString().isNullOrBlank() || !isMobileNO(edt_input_phone.text.toString())) {
            showToast("请输入正确的手机号")
            return false
        }
        return true
    }

    private fun checkVerificationCode(): Boolean {
        // The check passes only if the phone number is unchanged since the code was requested and
        // a code is typed; the server checks the code itself.
        if (regPhone != edt_input_phone.text.toString()) {
            showToast("您还未获取验证码")
            return false
        } else if (edt_input_code.text.toString().isBlank()) {
            showToast("请先输入验证码")
            return false
        }
        return true
    }

}
