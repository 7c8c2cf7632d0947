/*
 * Holds one page of items with its page number and total pages.
 */
package com.valtabex.qq.youmiqiancheng.api

data class PageEntity<T>(
    var list: MutableList<T>,
    var totalPage: Int,
    var pageNo: Int
)
