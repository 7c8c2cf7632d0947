/*
 * Requests one page of position listings from the getQuicklyEntry endpoint with area, hangye,
 * work, education, coordinate and page filters, and passes that page to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchQuicklyEntry(
    func: ((PageEntity<PositionListData>) -> Unit),
    searchArea: String,
    hangyeTypeParent: Int,
    hangyeType: Int,
    hangyeName: String,
    workType: String,
    workTime: String,
    workLableName: String,
    education: String,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int
) {
    // Takes the same arguments in the same order as fetchNearPrefecture.
    val responseBody = ApiServiceClient.apiService.getQuicklyEntry(searchArea,hangyeTypeParent,hangyeType,hangyeName,workType,workTime,workLableName,education,longitudeDto,latitudeDto,pageNo)
    // func receives the page only after a successful request; an exception from the service call
    // propagates to the caller instead.
    func(responseBody.data)
}
