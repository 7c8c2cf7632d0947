/*
 * A tree node with id, name, parentId and a non-null list of IndustrySecondLevel children.
 */
package com.valtabex.qq.youmiqiancheng.api

data class IndustryFirstLevel(
    var id: Int,
    var name: String,
    var parentId: Int,
    var children: List<IndustrySecondLevel>,
)
