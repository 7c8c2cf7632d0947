/*
 * Mutable education entry used to build a resume; every field starts as an empty string.
 */
package com.valtabex.qq.youmiqiancheng.api

class ResumeCreateEducationExperience {
    var education: String = ""
    var experience: String = ""
    var major: String = ""
    var schoolName: String = ""
    var stadyTime: String = ""
}
