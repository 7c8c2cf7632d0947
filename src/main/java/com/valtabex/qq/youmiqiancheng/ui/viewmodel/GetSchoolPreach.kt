package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getSchoolPreach(
    func: ((Any?) -> Unit),
    pageNo: Int
) {
    val responseBody = ApiServiceClient.apiService.getSchoolPreach(pageNo)
    // Only pageNo is sent; func is skipped if the request throws.
    func(responseBody.data)
}
