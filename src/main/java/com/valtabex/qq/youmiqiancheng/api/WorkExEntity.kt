/*
 * Data class of an Int id and four String properties, compared by value.
 */
package com.valtabex.qq.youmiqiancheng.api

data class WorkExEntity(var id: Int,
                          var createTime: String,
                          var updateTime: String,
                          var type: String,
                          var typeName: String)
