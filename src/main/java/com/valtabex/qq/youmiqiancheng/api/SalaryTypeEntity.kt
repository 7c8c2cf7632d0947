/*
 * Mutable record with an id, a name, a type and creation and update time strings.
 */
package com.valtabex.qq.youmiqiancheng.api

data class SalaryTypeEntity(
    var id: Int,
    var createTime: String,
    var updateTime: String,
    var name: String,
    var type: String
)
