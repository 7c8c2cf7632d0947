package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getQuicklyEntry(
    func: ((Any?) -> Unit),
    searchArea: String,
    hangyeTypeParent: Int,
    hangyeType: Int,
    hangyeName: String?,
    workType: String?,
    workTime: String,
    workLableName: String,
    education: String,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int
) {
    // Takes the same arguments in the same order as getNearPrefecture, with hangyeName and
    // workType allowed null.
    val responseBody = ApiServiceClient.apiService.getQuicklyEntry(searchArea,hangyeTypeParent,hangyeType,hangyeName,workType,workTime,workLableName,education,longitudeDto,latitudeDto,pageNo)
    func(responseBody.data)
}
