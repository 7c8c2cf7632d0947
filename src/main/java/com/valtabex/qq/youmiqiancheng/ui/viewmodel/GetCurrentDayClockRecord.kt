package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * func receives the raw result; any type check or cast is the caller's job.
 */
suspend fun getCurrentDayClockRecord(func: (data:Any?) -> Unit) {
    var res = ApiServiceClient.apiService.getCurrentDayClockRecord()
    func(res)
}
