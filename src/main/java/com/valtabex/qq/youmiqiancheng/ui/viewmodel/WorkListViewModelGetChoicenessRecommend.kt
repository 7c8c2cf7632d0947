/*
 * Forwards every filter, location and paging argument unchanged to getSelected and hands the
 * resulting page of position data to func; nothing is validated or defaulted here.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData

/**
 * 获取 精选数据
 */
suspend fun WorkListViewModel.fetchChoicenessRecommend(
    func: (PageEntity<PositionListData>) -> Unit,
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
    // The arguments are positional, so their order must follow getSelected's parameters; swapping
    // two of the String ones would still compile.
    func(
        ApiServiceClient.apiService.getSelected(
            searchArea,
            hangyeTypeParent,
            hangyeType,
            hangyeName,
            workType,
            workTime,
            workLableName,
            education,
            longitudeDto,
            latitudeDto,
            pageNo
        ).data
    )
}
