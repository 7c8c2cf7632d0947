package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getMostNewPositionList(
    func: ((Any?) -> Unit),
    region: String,
    category: Int,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int
) {
    val responseBody = ApiServiceClient.apiService.getMostNewPositionList(region,category,longitudeDto,
        latitudeDto,pageNo)
    // Only data reaches func; if the request throws, func is never called.
    func(responseBody.data)
}
