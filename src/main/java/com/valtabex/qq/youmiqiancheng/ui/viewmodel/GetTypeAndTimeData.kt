/*
 * Suspends while the salary type-and-time request runs, then passes only the response's data field
 * to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.SalaryTypeAndTimeEntity

suspend fun fetchTypeAndTimeDta( func: (SalaryTypeAndTimeEntity) -> Unit) {
    val result =
        ApiServiceClient.apiService.getTypeAndTimeDta()
    func(result.data)
}
