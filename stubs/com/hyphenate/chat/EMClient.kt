// Stand-in for the Hyphenate chat SDK's client (the chat server): sign-in, connection listeners, and a chat manager keeping each account's conversations in memory
package com.hyphenate.chat

import android.content.Context
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMMessageListener
import java.util.concurrent.CopyOnWriteArrayList

class EMOptions {
    var acceptInvitationAlways = true
    var requireAck = false
    var requireDeliveryAck = false
}

class EMClient private constructor() {
    companion object {
        private val client = EMClient()
        @JvmStatic fun getInstance() = client
    }

    private val chat = EMChatManager()
    private val groups = EMGroupManager()
    private val connectionListeners = CopyOnWriteArrayList<EMConnectionListener>()

    /** Nothing to set up: the options only tune the real server's behaviour. */
    fun init(context: Context, options: EMOptions) {}

    /** Signs the account in (no password check here: the chat server is not run) and reports it connected. */
    fun login(username: String, password: String, callback: EMCallBack) {
        if (username.isBlank()) {
            callback.onError(101, "invalid user name")
            return
        }
        chat.user = username
        callback.onSuccess()
        connectionListeners.forEach { it.onConnected() }
    }

    fun logout(unbind: Boolean) {
        chat.user = ""
        chat.loadAllConversations()
    }

    fun chatManager() = chat
    fun groupManager() = groups
    fun addConnectionListener(listener: EMConnectionListener) { connectionListeners.add(listener) }
    fun removeConnectionListener(listener: EMConnectionListener) { connectionListeners.remove(listener) }
}

/** The app has one-to-one chats only: there are no groups to load. */
class EMGroupManager internal constructor() {
    fun loadAllGroups() {}
}

class EMChatManager internal constructor() {
    internal var user = ""
    private val stores = HashMap<String, LinkedHashMap<String, EMConversation>>()   // each account's conversations
    private val conversations = LinkedHashMap<String, EMConversation>()            // the signed-in account's, once loaded
    private val listeners = CopyOnWriteArrayList<EMMessageListener>()

    /** The live map; readers lock on it. */
    val allConversations: Map<String, EMConversation> get() = conversations

    fun loadAllConversations() = synchronized(conversations) {
        conversations.clear()
        stores[user]?.let { conversations.putAll(it) }
    }

    fun getConversation(id: String): EMConversation = synchronized(conversations) {
        conversations.getOrPut(id) { stores.getOrPut(user) { LinkedHashMap() }.getOrPut(id) { EMConversation(id) } }
    }

    fun sendMessage(message: EMMessage) = getConversation(message.conversationId()).add(message)

    /** The other side's delivery (tests play the employer): stores the message and tells the listeners. */
    fun receiveMessage(message: EMMessage) {
        getConversation(message.conversationId()).add(message)
        listeners.forEach { it.onMessageReceived(listOf(message)) }
    }

    fun addMessageListener(listener: EMMessageListener) { listeners.add(listener) }
    fun removeMessageListener(listener: EMMessageListener) { listeners.remove(listener) }
}
