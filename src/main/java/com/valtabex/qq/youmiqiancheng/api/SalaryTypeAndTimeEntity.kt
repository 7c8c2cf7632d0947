/*
 * Pairs two lists of SalaryTypeEntity, one under metheod and one under time.
 */
package com.valtabex.qq.youmiqiancheng.api

data class SalaryTypeAndTimeEntity(
    var metheod: MutableList<SalaryTypeEntity>,
    var time: MutableList<SalaryTypeEntity>
)
