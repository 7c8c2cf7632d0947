/*
 * Mutable work-experience entry used to build a resume; every field starts empty.
 */
package com.valtabex.qq.youmiqiancheng.api

class ResumeCreateWorkExperience {

     var companyName: String = ""
     var work: String = ""
     var workIn: String = ""
     var workName: String = ""


}
