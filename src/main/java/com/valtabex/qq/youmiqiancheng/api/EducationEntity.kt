/*
 * Data record of an int id plus four string fields.
 */
package com.valtabex.qq.youmiqiancheng.api

data class EducationEntity(
    var id: Int,
    var createTime: String,
    var updateTime: String,
    var type: String,
    var typeName: String
)
