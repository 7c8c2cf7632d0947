package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.android.common.toRequestBody
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.ModifyUserNick

/**
 * 修改昵称
 */
suspend fun  modifyUserInfo(func: (sign: String?) -> Unit, userEntityNick: ModifyUserNick){
    // Overloads the avatar version by parameter type and sends through the same modifyUserIcon
    // call.
    func.invoke(ApiServiceClient.apiService.modifyUserIcon(userEntityNick.toRequestBody()))
}
