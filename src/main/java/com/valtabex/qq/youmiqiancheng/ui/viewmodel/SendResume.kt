/*
 * Suspends while a resume is sent for the given post id, then passes the whole response wrapper to
 * the callback, not just its data.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity

suspend fun fetchSendResume( func: (BaseResultEntity<Any>) -> Unit, postId:Int) {
    func(
        ApiServiceClient.apiService.sendResume(
            App.LOCATION_CITY + App.LOCATION_CITY_NAME,
            postId
        )
    )

}
