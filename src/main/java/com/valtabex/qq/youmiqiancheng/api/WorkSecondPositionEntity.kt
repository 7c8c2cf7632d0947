/*
 * A second-level position, listed in a WorkPositionEntity's children.
 */
package com.valtabex.qq.youmiqiancheng.api

data class WorkSecondPositionEntity(var id: Int, var name: String)
