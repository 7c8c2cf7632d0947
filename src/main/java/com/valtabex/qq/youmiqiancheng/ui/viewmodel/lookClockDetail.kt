package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * type is forwarded as given; exceptions propagate and func is skipped.
 */
suspend fun lookClockDetail(func: (BaseResultEntity<LookClockDetailEntity>) -> Unit, type: String) {
    func.invoke(ApiServiceClient.apiService.lookClockDetail(type))
}
