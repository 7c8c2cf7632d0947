package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 获取 城市的区域数据
 */
suspend fun WorkListViewModel.getAreaForCity(cityName: String, func: (Any?) -> Unit) {
    // cityName is sent unchecked, so an empty name still makes a request.
    func(
        ApiServiceClient.getApiService()
            .getAreaForCity(cityName)
            .data
    )
}
