package com.valtabex.qq.youmiqiancheng.api

/**
 * A first-level position class with its second-level positions.
 */
data class WorkPositionEntity(
    var id: Int,
    var name: String,
    var children: MutableList<WorkSecondPositionEntity>?
)
