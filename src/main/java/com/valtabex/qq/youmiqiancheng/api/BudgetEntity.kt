package com.valtabex.qq.youmiqiancheng.api

/**
 *    兼职服务包实体类
 */
data class BudgetEntity(
        var id: Int,
        var budgets: MutableList<DetailBudgetsEntity>,
        var createTime: String,
        var flag: String,
        var money: Double,
        var postList: MutableList<PositionListData>,
        var title: String,
        var totalPrice: Double,
        var type: String,
        var updateTime: String,
        var userId: Int,
        var weekPrice: Double
)
