package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getIndustryList(func: (data: Any?) -> Unit) {
    // Only the response's data field reaches func, possibly null.
    func(ApiServiceClient.apiService.getIndustryList().data)
}
