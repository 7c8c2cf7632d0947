/*
 * Holds twelve required properties; data-class equality and copy cover all.
 */
package com.valtabex.qq.youmiqiancheng.api

data class WithdrawAccountEntity(
        var account: String,
        var createBy: String,
        var createTime: String,
        var id: Int,
        var isDefault: Boolean,
        var isDeleted: Boolean,
        var tails: Any,
        var truename: String,
        var type: Int,
        var updateBy: String,
        var updateTime: String,
        var userId: Int
)
