package com.valtabex.qq.youmiqiancheng.api

/**
 * 职业类型 (a position-type filter tag).
 */
data class WorkTypeEntity(var name: String)
