package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.FilterDataEntity

/**
 * 筛选条件
 */
suspend fun WorkListViewModel.fetchFilterCondition(func: (FilterDataEntity?) -> Unit) {
    // func accepts a null FilterDataEntity, so null data is passed on unchanged.
    func(ApiServiceClient.apiService.getFilterCondition().data)
}
