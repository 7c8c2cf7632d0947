// Stand-in for the EaseUI chat kit's entry point (old 3.x kit with its maker's additions): user profiles and the kit's message listener
package com.hyphenate.easeui

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.ui.EaseChatFragment
import java.util.concurrent.CopyOnWriteArrayList

class EaseUI private constructor() {
    companion object {
        private val instance = EaseUI()
        @JvmStatic fun getInstance() = instance
    }

    interface EaseUserProfileProvider {
        fun getUser(username: String): EaseUser?
    }

    private var provider: EaseUserProfileProvider? = null
    internal val openChats = CopyOnWriteArrayList<EaseChatFragment>()   // chat screens showing now

    /** Nothing to set up here: the client keeps the chats. */
    fun init(context: Context, options: EMOptions) {}

    fun setUserProfileProvider(provider: EaseUserProfileProvider) { this.provider = provider }

    internal fun nickname(username: String) = provider?.getUser(username)?.nickname ?: username

    /** Incoming messages redraw the chat screens that show. */
    fun registerMessageListener() {
        EMClient.getInstance().chatManager().addMessageListener {
            Handler(Looper.getMainLooper()).post { openChats.forEach { it.refresh() } }
        }
    }
}
