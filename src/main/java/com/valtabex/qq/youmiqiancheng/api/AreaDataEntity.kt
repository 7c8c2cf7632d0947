package com.valtabex.qq.youmiqiancheng.api

/**
 * A province, city or district; id is the code that asks for the next level.
 */
data class AreaDataEntity(var id: Int, var name: String)
