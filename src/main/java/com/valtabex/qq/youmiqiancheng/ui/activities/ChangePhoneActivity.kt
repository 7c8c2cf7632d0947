/*
 * Lets the signed-in user replace their phone number: it shows the current number from App, checks
 * the new number, sends a verification code with a countdown on the code button, then submits the
 * code and new number. Both view models are built lazily through NewInstanceFactory.
 * LoginViewModel sends the code and MineViewModel performs the change. On success the screen sets
 * result 1003 and finishes, so the caller can react to that code.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.LoginViewModel
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import io.reactivex.functions.Consumer

class ChangePhoneActivity :BaseActionBarActivity() {

    internal  val viewModelMine by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    private val viewModel: LoginViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java) }
    /**
     * Set from the callback in getVerificationCode, but the confirm handler sends the typed code,
     * not this value.
     */
    var latestCode=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setActionBarTitle("更换手机号")

        findViewById<TextView>(R.id.current_phone).text="当前手机号："+App.userPhoneNumber
        initListener()

    }

    private fun initListener() {
        findViewById<ShapeTextView>(R.id.stv_code).setOnClickListener {
            if (checkPhone()) {
                // The spinner is turned off only in getVerificationCode's callback, so it stays up
                // until that callback runs.
                loading(this, true)
                // The subscription goes through addDisposable. Each nonzero tick keeps the button
                // disabled and shows the seconds left. A value of 0 enables it again with the
                // retry text.
                addDisposable(RxTimeHelper.countdown(60)
                    .subscribe(Consumer {
                        if (it != 0) {
                            findViewById<ShapeTextView>(R.id.stv_code).isClickable = false
                            findViewById<ShapeTextView>(R.id.stv_code).text = it.toString() + "秒后获取"
                        } else {
                            findViewById<ShapeTextView>(R.id.stv_code).isClickable = true
                            findViewById<ShapeTextView>(R.id.stv_code).text = "再次获取验证码"
                        }

                    }))
                getVerificationCode()
                // This disables the button at once, so a second tap before the first tick cannot
                // request another code.
                findViewById<ShapeTextView>(R.id.stv_code).isClickable = false
            }
        }
        findViewById<ShapeTextView>(R.id.confirm).setOnClickListener {
            // Confirm checks only for blank input. Unlike checkPhone, it does not check the
            // number's format.
            if(findViewById<EditText>(R.id.edt_phone).text.toString().isBlank()){
                showToast("请输入手机号")
                return@setOnClickListener
            }else{
                val code=findViewById<EditText>(R.id.edt_code).text.toString()
                if(code.isBlank()){
                    showToast("请输入验证码")
                    return@setOnClickListener
                }
            }
            viewModelMine.modifyPhoneNumber(findViewById<EditText>(R.id.edt_code).text.toString(), findViewById<EditText>(R.id.edt_phone).text.toString()){
                // Any response code other than 1000 does nothing here, and the screen stays open.
                if(it.code==1000){
                    showToast("更换手机号成功！")
                    setResult(1003)
                    finish()
                }
            }
        }
    }

    internal fun checkPhone(): Boolean {
        // A blank number gets the same toast as a number that fails isMobileNO.
        if (findViewById<EditText>(R.id.edt_phone).text.toString().isBlank() || !isMobileNO(findViewById<EditText>(R.id.edt_phone).text.toString())) {
            showToast("请输入正确的手机号")
            return false
        }
        return true
    }
    internal fun getVerificationCode() {
        viewModel.getVerificationCode(findViewById<EditText>(R.id.edt_phone).text.toString(), 4) {
            latestCode = it
            loading(this, false)
        }
    }
}
