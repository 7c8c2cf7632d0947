package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 获取企业详情
 */
suspend fun WorkListViewModel.getBusinessDetail(id: Int, func: (Any?) -> Unit) {
    // If the request throws, func is never called and the exception reaches the caller.
    func(ApiServiceClient.getApiService().getBusinessDetail(id).data)
}
