package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 修改电话号码
 */
suspend fun modifyPhoneNumber(func: (sign: String?) -> Unit, authCode: String, phone: String) {
    // authCode goes before phone; both are Strings, so a swapped order still compiles.
    func.invoke(ApiServiceClient.apiService.modifyPhoneNumber(authCode, phone))
}
