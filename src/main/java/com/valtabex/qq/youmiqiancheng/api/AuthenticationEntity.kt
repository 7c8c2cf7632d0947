package com.valtabex.qq.youmiqiancheng.api

/**
 * The words read from the front of an identity card.
 */
data class AuthenticationEntity(var words_result: WordsResult)
