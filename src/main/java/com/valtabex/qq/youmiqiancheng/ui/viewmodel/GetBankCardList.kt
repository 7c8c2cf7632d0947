package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * func gets whatever getMyBankCardList returns, with no checks in between.
 */
suspend fun getBankCardList( func: (data: Any?) -> Unit) {
    var res = ApiServiceClient.apiService.getMyBankCardList()
    func(res)
}
