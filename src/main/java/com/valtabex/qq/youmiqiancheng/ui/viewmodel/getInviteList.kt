package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * func gets the full response envelope, only after the call returns.
 */
suspend fun getInviteList(func: (BaseResultEntity<ArrayList<InviteListEntity>>) -> Unit) {
    func.invoke(ApiServiceClient.apiService.getInviteList())
}
