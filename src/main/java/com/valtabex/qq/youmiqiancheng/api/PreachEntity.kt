/*
 * Holds one preach record: its address, company, three description and three image slots, time,
 * detail, name, and create and update timestamps as strings.
 */
package com.valtabex.qq.youmiqiancheng.api

data class PreachEntity(var id: Int, var address: String, var companyId: String,
                        var companyName: String, var description1: String, var description2:String,
                        var description3: String, var time: String, var detail: String,
                        var image1: String, var image2: String, var image3: String,
                        var createTime: String, var updateTime: String, var name: String)
