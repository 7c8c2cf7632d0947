package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 获取 顶部广告数据
 */
suspend fun WorkListViewModel.getFirstBanner(func: (Any?) -> Unit) {
    // Only data is passed on; the rest of the response is dropped.
    func(ApiServiceClient.getApiService().getFirstBanner().data)
}
