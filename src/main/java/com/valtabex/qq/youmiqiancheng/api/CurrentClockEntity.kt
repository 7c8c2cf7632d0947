/*
 * Pairs two ClockEntity values under the properties after and morn.
 */
package com.valtabex.qq.youmiqiancheng.api

data class CurrentClockEntity(
    var after: ClockEntity,
    var morn: ClockEntity
)
