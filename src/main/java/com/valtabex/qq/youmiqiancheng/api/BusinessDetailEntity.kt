package com.valtabex.qq.youmiqiancheng.api

/**
*   商家职位和商家实体类
 */
data class BusinessDetailEntity(
        /**
        *   商家数据
         */
        var info: CompanyEntity,
        /**
        *   发布职位数据
         */
        var post: PostEntity
)
