package com.valtabex.qq.youmiqiancheng.chat

import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.domain.EaseUser

/**
 * 聊天用户资料：昵称即用户名
 */
class MyUserProvider private constructor() : EaseUI.EaseUserProfileProvider {
    companion object {
        private val provider = MyUserProvider()
        fun instance() = provider
    }

    override fun getUser(username: String) = EaseUser(username)
}
