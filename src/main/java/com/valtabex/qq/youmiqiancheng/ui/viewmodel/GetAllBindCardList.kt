package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

/**
 * Errors are not caught here, so a failed request never reaches func.
 */
suspend fun getAllBindCardList(func: (data:Any?) -> Unit){
    var res = ApiServiceClient.apiService.getAllBindCardList()
    func(res)
}
