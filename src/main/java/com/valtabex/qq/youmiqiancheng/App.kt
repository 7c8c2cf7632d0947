/*
 * Keeps app-wide state in one process-wide singleton: constant keys, the user's login and profile,
 * cached area, position and industry lists, the chosen position and area ids, location results,
 * work-calendar day lists and fixed web addresses. Every field is a plain mutable property with no
 * locking or saving, so values last only as long as the process, and any screen can read or
 * overwrite them. Nullable caches start as null and must be checked before use.
 */
package com.valtabex.qq.youmiqiancheng

import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import com.valtabex.qq.youmiqiancheng.api.FilterDataEntity
import com.valtabex.qq.youmiqiancheng.api.IndustryFirstLevel
import com.valtabex.qq.youmiqiancheng.api.WorkPositionEntity

/**
 * As a Kotlin object, all callers share one instance, created on first access.
 */
object App {

    /**
     * 第一次启动
     */
    const val START_KEY = "First2"

    /**
     * Compile-time constants are inlined where they are used, so changing one only takes effect
     * where callers are recompiled.
     */
    const val QUESTION_SETTING = "question_setting"
    /**
     * 用户账号和密码
     */
    var userLoginAccount: String = ""// 用户登录账号
    /**
     * Account, password and the nullable userLoginPass are separate fields that nothing here keeps
     * in step, so code that sets one must also set any of the others it relies on.
     */
    var userLoginPassword: String = "" // 用户登录密码
    /**
     * 用户登录密码
     */
    var userLoginPass: String? = null
    /**
     * 用户id
     */
    var userId: Int = 0
    /**
     * 地区选择
     */
    var regionEntity: MutableList<AreaDataEntity>? = null
    /**
     * 工作岗位
     */
    var workPositionEntity: MutableList<WorkPositionEntity>? = null
    /**
     * 行业方向
     */
    var industryFirstLevel: List<IndustryFirstLevel>? = null
    /**
     * 工作岗位一级id
     */

    var workFirstPosition: Int = 0
    /**
     * 工作岗位二级id
     */
    var workSecondPosition: Int = 0
    /**
     * 工作岗位三级id
     */
    var workThreePosition: Int = 0
    /**
     * 工作地区选择：省、市、区的id和名称
     */
    var workFirstAreaId: Int = 0
    /**
     * The three area ids and names are set independently; 0 and an empty string mean unset, so a
     * check for a chosen area must test for these values.
     */
    var workSecondAreaId: Int = 0
    var workThreeAreaId: Int = 0
    var workFirstAreaName: String = ""
    var workSecondAreaName: String = ""
    var workThreeAreaName: String = ""
    /**
     * 招聘界面点击条目传值
     */
    var chatClickId: Boolean = false
    /**
     * 用于职位列表筛选
     */
    var filterCondition: FilterDataEntity? = null
    /**
     * 定位是否成功
     */
    var isLocationSuccess: Boolean = false
    /**
     * 是否微信登录
     */
    var isWxLogin: Boolean = false
    /**
     * 用户绑定微信操作
     */
    var IS_WX_BIND: Boolean = false

    /**
     * The reference is fixed, but the list is mutable and starts with nine entries; adding or
     * removing items changes what every reader sees.
     */
    val imgList: MutableList<String> = mutableListOf("https://wx2.sinaimg.cn/mw690/005Dk0G4gy1gca5f1w0x6j30u00xfjw9.jpg",
            "https://wx2.sinaimg.cn/mw690/005Dk0G4gy1gca5f3d0h1j30u00zl44y.jpg",
            "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5f56m4mj30u00ynjyr.jpg",
            "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5f7kft2j30u011dqgd.jpg",
            "https://wx4.sinaimg.cn/mw690/005Dk0G4gy1gca5f91swdj30u00zu47r.jpg",
            "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fahw07j30u0100te7.jpg",
            "https://wx1.sinaimg.cn/mw690/005Dk0G4gy1gca5f0httdj30u00z9wng.jpg",
            "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fbzh93j30u00xeq8m.jpg",
            "https://wx3.sinaimg.cn/mw690/005Dk0G4gy1gca5fdgdmkj30u0118ah2.jpg")
    /**
     *首页地理定位后根据经纬度获取到的地区
     */
    var TEST_AREA_NAME: String = ""
    const val TEST_AREA_KEY = "test_area"
    /**
     *地理定位后根据经纬度获取到的地区
     */
    var CITY_NAME: String = ""
    /**
     *地理定位后的经纬度
     */
    var current_Lat: String = "35.964749"
    /**
     * Coordinates are strings with a non-empty starting value, so callers must parse them as
     * numbers, and until they are assigned they hold that value rather than being empty.
     */
    var current_Lon: String = "120.161725"
    /**
     * 启动定位服务
     */
    var isWakeStop: Boolean = true
    /**
     * 工作日历 已打卡时间集合
     */
    var haveClockList: MutableList<Int> = ArrayList<Int>()
    /**
     * 工作日历 未打卡时间集合
     */
    var noClockList: MutableList<Int> = ArrayList<Int>()
    /**
     * 工作日历 迟到打卡时间集合
     */
    var lateList: MutableList<Int> = ArrayList<Int>()
    /**
     * 工作日历 早退
     */
    var earlyReturnList: MutableList<Int> = ArrayList<Int>()
    /**
     * 工作日历 打卡范围外
     */
    var outsideRangeList: MutableList<Int> = ArrayList<Int>()
    /**
     * Nullable but set to an empty string at start, so readers should treat both null and empty as
     * no value.
     */
    var userHeadIcon: String? = ""
    /**
     * 用户昵称
     */
    var userNickName: String = ""
    /**
     * 手机号
     */
    var userPhoneNumber: String = ""

    /**
     * Like userHeadIcon, both of these may be null or empty.
     */
    var vertificationInfo: String? = ""

    var wallteMoney: String? = ""
    /**
     * 用户协议
     */
    var USER_AGREEMENT: String = "https://www.jianshu.com/p/23097ab32d2f"
    /**
     * 关于我们
     */
    var ABOUT_US_URL: String = "https://www.yimenapp.net/info/guan-yu-wo-men-3.html"
    /**
     * 分享
     */
    var share_Url: String = "https://api.jobs.example/web/"

    /**
     * Unlike the fixed addresses above, these start empty until assigned at run time, so reading
     * them earlier yields an empty address.
     */
    var privacyUrl: String = ""
    var agreementUrl: String = ""

    /**
     * 定位城市
     */
    var LOCATION_CITY_NAME: String = ""
    var LOCATION_CITY: String = ""

    /**
     * wxHeadImage：微信的头像
     */
    var wxHeadImage: String = ""
    /**
     * 用户微信昵称
     */
    var wxName: String? = ""
    /**
     * 用户微信识别码（微信的唯一识别码）
     */
    var wxAccount: String = ""
    /**
     * 主界面图标点击状态
     */
    var isAgain: Boolean = true

    /**
     * Like isAgain, this starts true, and nothing here resets either flag once it is changed.
     */
    var isAgainRefresh: Boolean = true

}
