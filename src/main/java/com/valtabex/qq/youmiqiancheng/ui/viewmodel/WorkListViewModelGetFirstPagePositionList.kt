/*
 * Requests one page of PositionListData from getFirstPagePositionList on
 * ApiServiceClient.apiService and passes the response's data to the callback, with no caching or
 * error handling of its own.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

suspend fun fetchFirstPagePositionList(func: (data: PageEntity<PositionListData>) -> Unit, region: String, category: Int, hangyeTypeParent: Int, hangyeType: Int, hangyeName: String, workType: String,
                                     workTime: String, workLableName: String, education: String, longitudeDto: String, latitudeDto: String, pageNo: Int) {
    // Only .data reaches func, and a throwing request skips it.
    func(ApiServiceClient.apiService.getFirstPagePositionList(region, category, hangyeTypeParent, hangyeType, hangyeName, workType,
            workTime, workLableName, education, longitudeDto, latitudeDto, pageNo).data)
}
