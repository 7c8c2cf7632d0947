/*
 * Describes one banner entry with image, title, content, city and a numeric type, plus an
 * isDeleted flag.
 */
package com.valtabex.qq.youmiqiancheng.api

data class FirstBanner(
    var id: Int,
    var detailId:Int,
    var type:Int,
    var createTime: String,
    var imgae: String,
    var content:String,
    var title:String,
    var city:String,
    var isDeleted: Boolean
)
