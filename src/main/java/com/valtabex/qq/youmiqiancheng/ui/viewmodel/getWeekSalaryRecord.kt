package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

/**
 * Passes type through unchanged; func runs once with the full response.
 */
suspend fun getWeekSalaryRecord(func: (BaseResultEntity<LookWeekSalaryEntity>) -> Unit, type: Int) {
    func.invoke(ApiServiceClient.apiService.getWeekSalaryRecord(type))
}
