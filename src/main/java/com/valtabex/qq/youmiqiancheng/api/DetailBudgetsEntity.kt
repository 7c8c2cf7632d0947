/*
 * Record of a Double money amount, five string fields and an int userId.
 */
package com.valtabex.qq.youmiqiancheng.api

data class DetailBudgetsEntity(
    var createTime: String,
    var updateTime: String,
    var money: Double,
    var title: String,
    var type: String,
    var flag: String,
    var userId: Int
)
