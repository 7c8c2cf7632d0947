/*
 * Fetches the banner list and calls func with the response's data; if the request throws, func is
 * skipped.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.FirstBanner

/**
 * 获取 顶部广告数据
 */
suspend fun WorkListViewModel.fetchFirstBanner(func: (MutableList<FirstBanner>) -> Unit) {
    func(ApiServiceClient.apiService.getFirstBanner().data)
}
