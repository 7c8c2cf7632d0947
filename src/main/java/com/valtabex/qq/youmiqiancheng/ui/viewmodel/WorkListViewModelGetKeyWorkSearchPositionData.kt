/*
 * Searches pages of PositionListData by keyword through getKeyWorkSearchPositionData and hands the
 * response's data to func.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchKeyWorkSearchPositionData(func: (data: PageEntity<PositionListData>) -> Unit, searchWord: String, type: Int, pageNo: Int) {
    // The location argument is App.LOCATION_CITY + App.LOCATION_CITY_NAME, read before the request
    // starts, so later changes to them miss this request.
    func(ApiServiceClient.apiService.getKeyWorkSearchPositionData(App.LOCATION_CITY + App.LOCATION_CITY_NAME, searchWord, type, pageNo).data)
}
