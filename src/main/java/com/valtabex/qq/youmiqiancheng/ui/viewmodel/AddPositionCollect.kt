package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * The callback runs only after the request returns; a thrown error skips it.
 */
suspend fun addPositionCollect(postId: Int, func: (data:Any?) -> Unit) {
    val data = ApiServiceClient.apiService.addCollection(postId)
    func(data)
}
