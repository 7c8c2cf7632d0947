package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * The result is handed to func unchecked; func must validate it itself.
 */
suspend fun getAlipayAccount(func: (data:Any?) -> Unit){
    val res = ApiServiceClient.apiService.getAlipayAccount()
    func(res)
}
