/*
 * Runs three WeChat-related network calls in coroutines launched in the ViewModel's scope, so they
 * end when the ViewModel is cleared, and passes each result to a callback. Login passes on only
 * the response data. Binding passes the whole result wrapper. User info passes the WeChat
 * service's response object unchanged.
 */
package com.valtabex.qq.youmiqiancheng.wxapi

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.common.Constant
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.LoginEntity
import com.valtabex.qq.youmiqiancheng.api.WechatInfoEntity
import com.valtabex.qq.youmiqiancheng.api.WithdrawAccountEntity

import kotlinx.coroutines.launch

class WxViewModel: ViewModel() {

    fun weChatLogin(code:String,type:Int,func:(LoginEntity)->Unit) {
        viewModelScope.launch {
            //登录请求
            Log.i("requestCode","1")
            val response = ApiServiceClient.loginApiService.weChatLogin(
                code,type
            )
                func (response.data)


        }
    }

    fun bindWeixin(code:String, func: (BaseResultEntity<WithdrawAccountEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.bindWeixin(code))

        }
    }

    fun getWechatUserInfo(code:String,func: (WechatInfoEntity) -> Unit) {
        viewModelScope.launch {
            // The code is sent with the app id and secret from Constant and a fixed grant type.
            func(ApiServiceClient.weChatApiService.getWechatInfo(Constant.WECHAT_APP_ID, Constant.WECHAT_SECRET, code,"authorization_code"))

        }
    }
}
