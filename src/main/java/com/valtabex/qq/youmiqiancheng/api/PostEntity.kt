package com.valtabex.qq.youmiqiancheng.api

data class PostEntity(
    var fullWork: List<PositionListData>,
    var partWork: List<PositionListData>
)
