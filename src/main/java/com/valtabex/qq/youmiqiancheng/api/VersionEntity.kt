/*
 * Holds one version record; all eleven properties must be passed at construction, and equality
 * compares every one.
 */
package com.valtabex.qq.youmiqiancheng.api

data class VersionEntity(
        var createTime: String,
        var downurl: String,
        var hasAffectCodes: String,
        var id: Int,
        var isForceUpdate: Int,
        var preBaselineCode: String,
        var size: String,
        var updateLog: String,
        var updateTime: String,
        var versionCode: Int,
        var versionName: String
)
