package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * func is called once per successful request and never if it throws.
 */
suspend fun getCommonBudgetInfo(func: (data:Any?) -> Unit) {
    val res = ApiServiceClient.apiService.getCommonBudgetInfo()
    func(res)
}
