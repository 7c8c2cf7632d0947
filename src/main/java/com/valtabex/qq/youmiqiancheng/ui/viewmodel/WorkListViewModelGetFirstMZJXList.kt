/*
 * Runs getFirstMZJXList on ApiServiceClient.apiService as a suspend call, passing all sixteen
 * filter, location, paging and search arguments through in declared order, then delivers the
 * returned page to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

/**
 * func runs once, on the coroutine that awaits the request, and is skipped if the request throws.
 */
suspend fun fetchFirstMZJXList(func: (data: PageEntity<PositionListData>) -> Unit, region: String, totalSearchType: String, searchArea: String, category: Int, hangyeTypeParent: Int, hangyeType: Int, hangyeName: String, workType: String,
                             workTime: String, workLableName: String, education: String, longitudeDto: String, latitudeDto: String, pageNo: Int, searchWord: String, school: Int) {
    // Only the response's data field reaches func.
    func(ApiServiceClient.apiService.getFirstMZJXList(region, totalSearchType, searchArea, category, hangyeTypeParent, hangyeType, hangyeName, workType,
            workTime, workLableName, education, longitudeDto, latitudeDto, pageNo, searchWord, school).data)
}
