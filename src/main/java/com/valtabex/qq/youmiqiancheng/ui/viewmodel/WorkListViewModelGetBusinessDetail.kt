/*
 * Fetches the detail for id, then calls func with the response's data once the suspended request
 * returns.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BusinessDetailEntity

/**
 * 获取企业详情
 */
suspend fun WorkListViewModel.fetchBusinessDetail(func: (BusinessDetailEntity) -> Unit, id: Int) {
    func(ApiServiceClient.apiService.getBusinessDetail(id).data)
}
