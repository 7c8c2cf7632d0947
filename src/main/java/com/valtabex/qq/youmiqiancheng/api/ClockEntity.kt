package com.valtabex.qq.youmiqiancheng.api

/**
 * 用户考勤记录详情
 */
data class ClockEntity(
        /**
         * id
         */
        var id: Int,
        /**
         * 创建时间
         */
        var createTime: String,
        /**
         * 更新时间
         */
        var updateTime: String,
        /**
         *  排班情况
         */
        var arrange: String,
        /**
         * 打卡地址
         */
        var address: String,
        /**
         * 纬度
         */
        var latitude: String,
        /**
         * 经度
         */
        var longitude: String,
        /**
         * 打卡状态
         */
        var status: String,
        /**
         * 用户id
         */
        var userId: Int,
        /**
         * 创建用户id
         */
        var createId: Int,
        /**
         * 上班时间
         */
        var workTime: String,
        /**
         * 扫码地址
         */
        var scanAddress: String,
        /**
         * 打卡方式
         */
        var type: String,
         /**
         * 考勤金额
         */
        var money: Double,
        /**
         * 打卡次数
         */
        var num: Int,
        /**
         * 二维码id
         */
        var qrcodeId: Int
)
