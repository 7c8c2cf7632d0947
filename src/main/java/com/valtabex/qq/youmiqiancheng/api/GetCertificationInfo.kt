/*
 * A record linked to userId in which createTime, updateTime and both image fields are plain
 * non-null Strings.
 */
package com.valtabex.qq.youmiqiancheng.api

data class GetCertificationInfo(
    var id: Int,
    var createTime: String,
    var updateTime: String,
    var backImg: String,
    var identityNum: String,
    var name: String,
    var positiveImg: String,
    var userId: Int,
)
