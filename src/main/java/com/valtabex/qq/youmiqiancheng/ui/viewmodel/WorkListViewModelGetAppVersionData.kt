/*
 * Suspends on the version request, called with argument 1, and hands the response's data to the
 * callback func.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.VersionEntity

/**
 * 获取app版本
 */
suspend fun WorkListViewModel.fetchAppVersionData(func: (VersionEntity) -> Unit) {
    func(ApiServiceClient.apiService.getVersionData(1).data)
}
