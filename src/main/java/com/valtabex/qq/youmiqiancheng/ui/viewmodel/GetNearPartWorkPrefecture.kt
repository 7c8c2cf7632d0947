package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

suspend fun getNearPartWorkPrefecture(
    func: ((Any?) -> Unit),
    region: String,
    salaryMethod: String,
    timeSpeed: String,
    longitudeDto: String,
    latitudeDto: String,
    pageNo: Int,
    workType: String
) {
    val responseBody =
        ApiServiceClient.apiService.getNearPartWorkPrefecture(region,salaryMethod,timeSpeed,longitudeDto,latitudeDto,pageNo,workType)
    // func may receive null data; a thrown request exception skips func entirely.
    func(responseBody.data)
}
