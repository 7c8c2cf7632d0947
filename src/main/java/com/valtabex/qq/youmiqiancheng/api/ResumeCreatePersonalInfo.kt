/*
 * Mutable personal-info form for building a resume; its strings start empty and age starts at
 * zero.
 */
package com.valtabex.qq.youmiqiancheng.api

class ResumeCreatePersonalInfo {
    var age: Int = 0
    var education: String = ""
    var exceptWork: String = ""//求职意向 希望工作
    var imageHead: String = ""
    var name: String = ""
    var sex: String = ""
    var workCity: String = ""
    var workExperience: String = ""
    /**
     * Starts at 1 rather than 0, so an object whose userId is never assigned keeps 1.
     */
    var userId: Int = 1
}
