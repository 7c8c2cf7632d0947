/*
 * Holds two mutable lists of DetailBudgetsEntity records, income and expenditure, which callers
 * can change in place.
 */
package com.valtabex.qq.youmiqiancheng.api

data class CommonIncomeEntity(
    var income: MutableList<DetailBudgetsEntity>,
    var expenditure: MutableList<DetailBudgetsEntity>
)
