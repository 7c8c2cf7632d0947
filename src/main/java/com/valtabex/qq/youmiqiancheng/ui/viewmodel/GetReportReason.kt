package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.ReportEntity

suspend fun fetchReportReason(
    func: ((MutableList<ReportEntity>) -> Unit)
) {
    val responseBody = ApiServiceClient.apiService.getReportReason()
    // No parameters; func receives whatever data the response holds.
    func(responseBody.data)
}
