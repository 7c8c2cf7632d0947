/*
 * Holds one user's account record as a mutable Kotlin data class with profile, contact, login,
 * WeChat and balance fields, and no logic of its own.
 */
package com.valtabex.qq.youmiqiancheng.api

/**
 * As a data class, its equality, hashCode, toString and copy use every constructor property. Only
 * auth, accountBalance, imageHead and password accept null, so every other field must be given a
 * non-null value.
 */
data class UserEntity(
    var auth: String?,
    var accountBalance: String?,
    var createTime: String,
    var age: String,
    var id: Int,
    var birthday: String,
    var education: String,
    var haveInvite: Int,
    var haveOn: Int,
    var havePublish: Int,
    var initialPassword: String,
    var height: Int,
    var imageHead: String?,
    var loginName: String,
    var name: String,
    var nickName: String,
    var openId: String,
    var phone: String,
    var phone2: String,
    var sex: String,
    var status: String,
    var type: String,
    var unionId: String,
    var updateTime: String,
    var withdrawable: String,
    var password:String?,
    var wxAccount: String,
    var wxName: String
)
