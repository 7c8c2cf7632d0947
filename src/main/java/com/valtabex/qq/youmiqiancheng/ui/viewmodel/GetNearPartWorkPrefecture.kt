/*
 * Requests a page of position listings filtered by region, salary method, time speed and work type
 * near the given coordinates, and passes the returned page to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchNearPartWorkPrefecture(
    func: ((PageEntity<PositionListData>) -> Unit),
    region: String,
    salaryMethod: String,
    timeSpeed: String,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int,
    workType: String
) {
    // Arguments are passed by position, so pageNo must stay before workType, and swapping any two
    // String parameters would still compile but send mismatched values.
    val responseBody =
        ApiServiceClient.apiService.getNearPartWorkPrefecture(region,salaryMethod,timeSpeed,longitudeDto,latitudeDto,pageNo,workType)
    // A thrown request exception skips func entirely.
    func(responseBody.data)
}
