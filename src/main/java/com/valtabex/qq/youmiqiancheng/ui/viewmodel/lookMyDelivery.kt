package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * func runs once with the lookMyDeliver response, never if that call throws.
 */
suspend fun lookMyDelivery(func: (BaseResultEntity<ArrayList<MyDeliveryEntity>>) -> Unit) {
    func.invoke(ApiServiceClient.apiService.lookMyDeliver())
}
