/*
 * Holds one mutable nickname string, which starts out empty.
 */
package com.valtabex.qq.youmiqiancheng.api

class ModifyUserNick {
    var nickName = ""
}
