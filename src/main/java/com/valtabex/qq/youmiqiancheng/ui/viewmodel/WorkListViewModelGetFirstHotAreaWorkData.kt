/*
 * Fetches one page of PositionListData through getFirstHotAreaWorkData on
 * ApiServiceClient.apiService as a suspend call and hands the response's data to the caller's
 * callback, so it must run inside a coroutine.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchFirstHotAreaWorkData(func: (data: PageEntity<PositionListData>) -> Unit, searchArea: String, hangyeTypeParent: Int, hangyeType: Int, hangyeName: String, workType: String,
                                    workTime: String, workLableName: String, education: String, longitudeDto: String, latitudeDto: String, pageNo: Int) {

    // If the request throws, func is never called and the exception reaches the caller.
    func(ApiServiceClient.apiService.getFirstHotAreaWorkData(searchArea, hangyeTypeParent, hangyeType, hangyeName, workType,
            workTime, workLableName, education, longitudeDto, latitudeDto, pageNo).data)
}
