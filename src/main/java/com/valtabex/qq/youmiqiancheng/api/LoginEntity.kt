/*
 * Carries a login result: status, tokens, WeChat openid, unionid, name and image, and the user.
 */
package com.valtabex.qq.youmiqiancheng.api

data class LoginEntity(
    var status: Int,
    var openid: String,
    var token: String,
    var unionid: String,
    var weChatToken: String,
    var wxHeadImage: String,
    var wxName: String,

    var user: UserEntity
)
