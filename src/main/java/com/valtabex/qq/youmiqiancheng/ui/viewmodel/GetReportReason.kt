package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getReportReason(
    func: ((Any?) -> Unit)
) {
    val responseBody = ApiServiceClient.apiService.getReportReason()
    // No parameters; func receives whatever data the response holds, even null.
    func(responseBody.data)
}
