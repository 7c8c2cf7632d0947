package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.FirstConfigEntity

/**
 * 获取 首页的配置
 */
suspend fun WorkListViewModel.fetchFirstConfig(func: (BaseResultEntity<FirstConfigEntity>) -> Unit) {
    // the whole response is handed on, not only its data
    func(ApiServiceClient.apiService.getBaseConfig())
}
