/*
 * Loads one position's detail by id, sending the current App location along with it, and passes
 * the detail object to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchPositionListDetail(
    func: ((PositionListData) -> Unit),
    id: Int
) {
    // Joins the two App fields with no separator, so values "A" and "B" become "AB".
    val locality = App.LOCATION_CITY + App.LOCATION_CITY_NAME
    val responseBody = ApiServiceClient.apiService.getPositionListDetail(id,locality)
    func(responseBody.data)
}
