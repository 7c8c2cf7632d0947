/*
 * Holds six values, all required at construction; snake_case names are kept as written.
 */
package com.valtabex.qq.youmiqiancheng.api

data class WechatInfoEntity(
    var access_token: String,
    var expires_in: Long,
    var refresh_token: String,
    var openid: String,
    var scope: String,
    var unionid: String
)
