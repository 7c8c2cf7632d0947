/*
 * Hands EaseUI one shared instance holding a username-to-EaseUser map, with nicknames filled in
 * from MineViewModel's getHXNickAndHead.
 */
package com.valtabex.qq.youmiqiancheng.chat

import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.domain.EaseUser
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel

/**
 * 聊天用户资料：每个账号向服务器查一次昵称，查到之前显示账号
 */
class MyUserProvider private constructor() : EaseUI.EaseUserProfileProvider {
    companion object {
        private val provider = MyUserProvider()
        fun instance() = provider
    }

    private val users = HashMap<String, EaseUser>()
    private val viewModel = MineViewModel()

    /**
     * The user is cached before the request answers, so later lookups return the same object and
     * see the nickname once set; a blank one is ignored.
     */
    override fun getUser(username: String) = users.getOrPut(username) {
        EaseUser(username).also { user ->
            viewModel.getHXNickAndHead(username) { result ->
                result.data?.nickName?.takeIf { it.isNotBlank() }?.let { user.nickname = it }
            }
        }
    }
}
