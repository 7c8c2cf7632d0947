/*
 * Requests a single page of preach entries by page number and passes it to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PreachEntity

suspend fun fetchSchoolPreach(
    func: ((PageEntity<PreachEntity>) -> Unit),
    pageNo: Int
) {
    // Only the page number is sent; no other filter applies.
    val responseBody = ApiServiceClient.apiService.getSchoolPreach(pageNo)
    func(responseBody.data)
}
