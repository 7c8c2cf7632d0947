package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.android.common.toRequestBody
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.ModifyUserInfo

/**
 * 修改头像
 */
suspend fun modifyUserInfo(func: (sign: String?) -> Unit,userEntity: ModifyUserInfo) {
    // The entity is turned into a request body; if the call throws, func never runs.
    func.invoke(ApiServiceClient.apiService.modifyUserIcon(userEntity.toRequestBody())
        )
}
