package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.android.common.toRequestBody
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.ClockRecord
import com.valtabex.qq.youmiqiancheng.api.ScanClockEntity

/**
 * 打卡
 */
suspend fun scanClock(func: (page: ClockRecord) -> Unit , addClockEntity: ScanClockEntity){
    // The entity becomes a request body; func gets the returned ClockRecord only if the call
    // completes.
    func.invoke(ApiServiceClient.apiService.scanClock(addClockEntity.toRequestBody()))
}
