/*
 * Data class holding one message record with thirteen mutable properties, all required constructor
 * arguments with no defaults.
 */
package com.valtabex.qq.youmiqiancheng.api

/**
 * Because this is a data class, equality, hashCode, copy and toString all use every constructor
 * property, including both timestamps kept as strings.
 */
data class SystemMessageEntity(var appclicationId: Int,
                               var content: String,
                               var createTime: String,
                               var customId: Int,
                               var id: Int,
                               var postId: Int,
                               var receiveId: Int,
                               var reportId: Int,
                               var shareId: Int,
                               var shopId: Int,
                               var title: String,
                               var type: String,
                               var updateTime: String)
