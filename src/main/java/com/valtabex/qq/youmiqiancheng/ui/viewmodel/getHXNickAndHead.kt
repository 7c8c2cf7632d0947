package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * Runs func once with the whole response; if the call throws, func is skipped.
 */
suspend fun getHXNickAndHead(func: (BaseResultEntity<ArrayList<HXUserEntity>>) -> Unit, name: String) {
    func.invoke(ApiServiceClient.apiService.getHXNickAndHead(name))
}
