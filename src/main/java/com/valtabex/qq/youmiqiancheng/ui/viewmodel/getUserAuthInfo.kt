package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * Only the data field reaches func, so func must accept null.
 */
suspend fun getUserAuthInfo(func: (UserAuthInfoEntity?) -> Unit) {
    func.invoke(ApiServiceClient.apiService.getUserAuthInfo().data)
}
