package com.valtabex.qq.youmiqiancheng.api

data class PageEntity<T>(
    var list: List<T>,
    var totalPage: Int,
    var pageNo: Int
)
