/*
 * Holds one invited user's id, head image, nickname and four money amounts.
 */
package com.valtabex.qq.youmiqiancheng.api

data class InviteListEntity(
    var id: Int,
    var headImage: String,
    var nickName: String,
    var registerMoney: Double,
    var perfectMoney: Double,
    var certMoney: Double,
    var totalMoney: Double
)
