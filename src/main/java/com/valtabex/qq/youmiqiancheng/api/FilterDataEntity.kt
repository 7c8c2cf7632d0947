/*
 * Bundles the filter option lists; education and work-experience options share the EducationEntity
 * element type.
 */
package com.valtabex.qq.youmiqiancheng.api

data class FilterDataEntity(
    var education: MutableList<EducationEntity>,
    var workEx: MutableList<EducationEntity>,
    var workType: MutableList<WorkTypeEntity>,
    var workLable: MutableList<WorkLableEntity>
)
