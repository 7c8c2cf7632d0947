package com.valtabex.qq.youmiqiancheng.api

/**
 * The server's answer to every call: code 1000 is success, message is shown to the user, data is the payload.
 */
class BaseResultEntity<out T>(val code: Int, val message: String, val data: T)
