package com.valtabex.qq.youmiqiancheng.api

/**
 * Holds a report record: id, name, type and create and update times as strings.
 */
data class ReportEntity(
        var id: Int,
        var createTime: String,
        var updateTime: String,
        var name: String,
        var type: String)
