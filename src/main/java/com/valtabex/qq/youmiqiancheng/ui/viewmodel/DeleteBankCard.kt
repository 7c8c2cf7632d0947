package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * If deleteBankCard throws, func is never called and the exception reaches the caller.
 */
suspend fun deleteBankCard(id: Int, func: (data:Any?) -> Unit) {
    val data = ApiServiceClient.apiService.deleteBankCard(id)
    func(data)
}
