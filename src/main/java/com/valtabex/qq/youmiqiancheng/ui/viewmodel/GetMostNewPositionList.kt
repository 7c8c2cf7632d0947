/*
 * Fetches one page of position listings from the API service using region, category, coordinates
 * and page number, then passes that page to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchMostNewPositionList(
    func: ((PageEntity<PositionListData>) -> Unit),
    region: String,
    category: Int,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int
) {
    val responseBody = ApiServiceClient.apiService.getMostNewPositionList(region,category,longitudeDto,
        latitudeDto,pageNo)
    // func runs in the caller's coroutine only after the suspending request has returned.
    func(responseBody.data)
}
