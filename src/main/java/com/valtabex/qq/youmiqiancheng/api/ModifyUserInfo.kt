/*
 * Holds one mutable imageHead string, which starts out empty.
 */
package com.valtabex.qq.youmiqiancheng.api

class ModifyUserInfo {

    var imageHead = ""
}
