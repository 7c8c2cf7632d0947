/*
 * Record of a user's Alipay account with its id, owner and timestamps.
 */
package com.valtabex.qq.youmiqiancheng.api

data class AlipayEntity(
    var id: Int,
    var acount: String,
    var name: String,
    var createTime: String,
    var updateTime: String,
    var userId: Int
)
