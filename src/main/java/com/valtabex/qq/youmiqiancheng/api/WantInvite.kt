/*
 * Three mutable strings, each empty until set; equality is by identity.
 */
package com.valtabex.qq.youmiqiancheng.api

class WantInvite {
    var mobile: String = ""
    var name: String = ""
    var remark: String = ""
}
