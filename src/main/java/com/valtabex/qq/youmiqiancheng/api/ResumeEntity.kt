/*
 * Holds one resume as a mutable data class. Being Serializable lets it pass through Java
 * serialization, which also needs the nested education and work entity classes to be serializable.
 */
package com.valtabex.qq.youmiqiancheng.api

import java.io.Serializable

/**
 * Every property is non-null and has no default, so each constructor call must supply all twenty
 * values.
 */
data class ResumeEntity(
    var age: Int,
    var authentication: String,
    var createTime: String,
    var education: String,
    var educationExperienceId: Int,
    var educationExperiences: MutableList<EducationExperienceEntity>,
    var evaluation: String,
    var exceptWork: String,
    var exceptWorkId: Int,
    var exceptWorkParentId: Int,
    var id: Int,
    var imageHead: String,
    var name: String,
    var sex: String,
    var updateTime: String,
    var userId: Int,
    var workCity: String,
    var workExperience: String,
    var workExperienceId: Int,
    var workExperiences: MutableList<WorkExperienceEntity>
): Serializable
