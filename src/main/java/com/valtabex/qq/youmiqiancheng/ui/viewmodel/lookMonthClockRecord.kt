package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * createTime is forwarded unchanged; func sees the complete response.
 */
suspend fun lookMonthClockRecord(func: (BaseResultEntity<LookMonthClockEntity>) -> Unit, createTime: String) {
    func.invoke(ApiServiceClient.apiService.lookMonthClockRecord(createTime))
}
