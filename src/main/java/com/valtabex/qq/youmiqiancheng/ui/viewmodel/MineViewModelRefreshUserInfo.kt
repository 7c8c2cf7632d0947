package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.UserInfo

/**
 * 刷新
 */
suspend fun refreshUserInfo(func: (user: UserInfo) -> Unit) {
    // The callback takes a non-null UserInfo, unlike the nullable callbacks beside it.
    func.invoke(ApiServiceClient.apiService.refreshUserInfo())
}
