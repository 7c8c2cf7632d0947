/*
 * Data record of int id and type plus four string fields.
 */
package com.valtabex.qq.youmiqiancheng.api

data class ContentConfig(
    var id: Int,
    var createTime: String,
    var updateTime: String,
    var content: String,
    var name: String,
    var type: Int
)
