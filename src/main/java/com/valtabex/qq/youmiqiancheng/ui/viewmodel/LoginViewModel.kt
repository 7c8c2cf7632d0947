/*
 * Runs each account request of loginApiService in a coroutine on viewModelScope and passes the
 * service's answer to the caller's callback. Because of that scope, pending requests are cancelled
 * when the view model is cleared. The calls share no state with each other.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.LoginEntity
import kotlinx.coroutines.launch

/**
 * Account calls: SMS code (type 1 注册, 2 登录, 3 忘记密码, 4 绑定/换绑手机), login, register, password reset,
 * binding a phone to a WeChat account. func runs on the main thread once the call returns.
 */
class LoginViewModel : ViewModel() {

    //获取验证码，func 在发出后调用（验证码只发到手机，由服务器校验）
    fun getVerificationCode(mobile: String, type: Int, func: (String) -> Unit) {
        viewModelScope.launch {
            // Only the data field of the result reaches func; the rest of the envelope is dropped.
            func(ApiServiceClient.loginApiService.getVerificationCode(mobile, type).data)
        }
    }

    //密码登录
    fun login(mobile: String, password: String, func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.loginApiService.passwordLogin(mobile, password))
        }
    }

    //验证码登录
    fun smsLogin(mobile: String, code: String, func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch {
            // The service takes the code before the mobile, the reverse of this method's
            // parameters. register, forgetPassword and bindingMobile also put the code first.
            func(ApiServiceClient.loginApiService.smsLogin(code, mobile))
        }
    }

    //注册
    fun register(mobile: String, password: String, code: String, func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.loginApiService.register(code, mobile, password))
        }
    }

    //忘记密码
    fun forgetPassword(mobile: String, password: String, code: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.loginApiService.forgetPassword(code, mobile, password))
        }
    }

    //微信登录后绑定手机号
    fun bindPhone(
        code: String,
        mobile: String,
        openId: String?,
        unionid: String?,
        wxName: String?,
        func: (BaseResultEntity<LoginEntity>) -> Unit
    ) {
        viewModelScope.launch {
            // Missing WeChat fields are sent as empty strings, so the request always carries all
            // five values.
            func(ApiServiceClient.loginApiService.bindingMobile(code, mobile, openId ?: "", unionid ?: "", wxName ?: ""))
        }
    }
}
