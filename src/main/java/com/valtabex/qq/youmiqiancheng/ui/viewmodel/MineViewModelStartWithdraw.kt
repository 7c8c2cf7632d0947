package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.android.common.toRequestBody
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.WithdrawBody

//提现
suspend fun startWithdraw(func: (name: String?) -> Unit, withdrawBody: WithdrawBody){
    // The body is serialized before sending; func may receive null and runs only when the call
    // returns.
    func.invoke(ApiServiceClient.apiService.startWithdraw(withdrawBody.toRequestBody()))
}
