/*
 * Data class of an Int id and three String properties, compared by value.
 */
package com.valtabex.qq.youmiqiancheng.api

data class WorkLableEntity(var id: Int,
                           var createTime: String,
                           var updateTime: String,
                           var name: String);
