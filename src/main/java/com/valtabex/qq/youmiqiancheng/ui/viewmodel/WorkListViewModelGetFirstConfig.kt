package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 获取 首页的配置
 */
suspend fun WorkListViewModel.getFirstConfig(func: (Any?) -> Unit) {
    // the whole response is handed on, not only its data
    func(ApiServiceClient.getApiService().getBaseConfig())
}
