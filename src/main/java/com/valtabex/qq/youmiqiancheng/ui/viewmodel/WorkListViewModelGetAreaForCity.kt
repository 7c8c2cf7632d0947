/*
 * Requests the area list for cityName and passes the response's data to func once the suspended
 * call returns.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity

/**
 * 获取 城市的区域数据
 */
suspend fun WorkListViewModel.fetchAreaForCity(func: (MutableList<AreaDataEntity>) -> Unit, cityName: String) {
    func(
        ApiServiceClient.apiService
            .getAreaForCity(cityName)
            .data
    )
}
