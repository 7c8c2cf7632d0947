package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * Suspends until the request returns, then hands func the whole result.
 */
suspend fun lookMyCollect(func: (BaseResultEntity<ArrayList<MyCollectEntity>>) -> Unit) {
    func.invoke(ApiServiceClient.apiService.lookMyCollect())
}
