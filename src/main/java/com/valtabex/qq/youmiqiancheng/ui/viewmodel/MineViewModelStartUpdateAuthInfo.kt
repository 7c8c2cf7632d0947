package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient

//认证
suspend fun startUpdateAuthInfo(func: (sign: String?) -> Unit, backImg: String, identityNum: String, name: String, positiveImg: String) {
    // All four are Strings passed by position, so their order must match the service's parameters.
    func.invoke(ApiServiceClient.apiService.startUpdateAuthInfo(backImg,identityNum,name,positiveImg))
}
