/*
 * Holds one user's education record, linked to the user by userId; implements Serializable so
 * instances can go through Java object serialization.
 */
package com.valtabex.qq.youmiqiancheng.api

import java.io.Serializable

data class EducationExperienceEntity(
    var createTime: String,
    var education: String,
    var experience: String,
    var id: Int,
    var major: String,
    var schoolName: String,
    var stadyTime: String,
    var updateTime: String,
    var userId: Int
):Serializable
