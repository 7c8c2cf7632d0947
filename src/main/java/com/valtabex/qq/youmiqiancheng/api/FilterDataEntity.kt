package com.valtabex.qq.youmiqiancheng.api

/**
 * workEx reuses EducationEntity, so both lists share one item shape.
 */
data class FilterDataEntity(
    var education: List<EducationEntity>,
    var workEx: List<EducationEntity>,
    var workType: List<WorkTypeEntity>,
    var workLable: List<WorkLableEntity>
)
