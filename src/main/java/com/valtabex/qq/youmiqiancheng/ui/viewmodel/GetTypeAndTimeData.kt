package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BasePost
import com.valtabex.qq.youmiqiancheng.api.SearchData

suspend fun getTypeAndTimeDta( func: (SearchData<BasePost>) -> Unit) {
    val result =
        ApiServiceClient.apiService.getTypeAndTimeDta()
    func(result.data)
}
