package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.IndustryFirstLevel

suspend fun fetchIndustryList(func: (data: MutableList<IndustryFirstLevel>) -> Unit) {
    // Only the response's data field reaches func.
    func(ApiServiceClient.apiService.getIndustryList().data)
}
