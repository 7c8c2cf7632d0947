package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * func runs in the same coroutine, only after exitAccount has returned.
 */
suspend fun exitAccount(userId: Int, func: (data:Any?) -> Unit) {
    val data = ApiServiceClient.apiService.exitAccount(userId)
    func(data)
}
