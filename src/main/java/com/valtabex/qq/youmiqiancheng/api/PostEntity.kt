/*
 * Groups the fullWork and partWork lists, both made of PositionListData items.
 */
package com.valtabex.qq.youmiqiancheng.api

data class PostEntity(
    var fullWork: MutableList<PositionListData>,
    var partWork: MutableList<PositionListData>
)
