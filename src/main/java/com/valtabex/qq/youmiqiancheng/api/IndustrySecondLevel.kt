/*
 * A leaf level with the same id, name and parentId fields as IndustryFirstLevel but no children.
 */
package com.valtabex.qq.youmiqiancheng.api

data class IndustrySecondLevel(
    var id: Int,
    var name: String,
    var parentId: Int,
)
