package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * 筛选条件
 */
suspend fun WorkListViewModel.getFilterCondition(func: (Any?) -> Unit) {
    // func accepts Any?, so null data is passed on unchanged.
    func(ApiServiceClient.getApiService().getFilterCondition().data)
}
