package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * The response goes to func as is, typed Any?, so callers must cast it.
 */
suspend fun deleteBrowserHistory(postId: Int, func: (data:Any?) -> Unit) {
    val data = ApiServiceClient.apiService.deleteBrowserHistory(postId)
    func(data)
}
