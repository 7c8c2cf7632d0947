/*
 * Data class of two Int and six String properties, serializable through java.io.Serializable.
 */
package com.valtabex.qq.youmiqiancheng.api

import java.io.Serializable

data class WorkExperienceEntity(
    var companyName: String,
    var createTime: String,
    var id: Int,
    var updateTime: String,
    var userId: Int,
    var work: String,
    var workIn: String,
    var workName: String
):Serializable
