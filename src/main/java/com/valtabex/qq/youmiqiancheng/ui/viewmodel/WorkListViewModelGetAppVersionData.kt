package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 获取app版本
 */
suspend fun WorkListViewModel.getAppVersionData(func: (Any?) -> Unit) {
    // Only the response data reaches func; the 1 is fixed.
    func(ApiServiceClient.getApiService().getVersionData(1).data)
}
