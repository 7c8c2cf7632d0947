package com.valtabex.qq.youmiqiancheng.api

/**
 * A bank a card can be bound to, with its logo.
 */
data class BindBankEntity(var id: Int, var name: String, var image: String)
