/*
 * Data class for one bank account record linked to a user through userId; all ten properties are
 * required, mutable constructor arguments, and equality compares each of them.
 */
package com.valtabex.qq.youmiqiancheng.api

data class UserBankEntity(var accountNo: String,
                          var bankId: Int,
                          var bankName: String,
                          var createTime: String,
                          var id: Int,
                          var image: String,
                          var mobile: String,
                          var name: String,
                          var updateTime: String,
                          var userId: Int
)
