// Stand-in for the Hyphenate chat SDK's conversations and messages (text, or custom with string params), kept in memory
package com.hyphenate.chat

class EMConversation internal constructor(private val id: String) {
    private val messages = ArrayList<EMMessage>()

    fun conversationId() = id
    val allMessages: List<EMMessage> get() = synchronized(messages) { ArrayList(messages) }
    /** Only asked of a conversation that has messages. */
    val lastMessage: EMMessage get() = synchronized(messages) { messages.last() }
    fun clearAllMessages() = synchronized(messages) { messages.clear() }
    internal fun add(message: EMMessage) = synchronized(messages) { messages.add(message) }
}

/** A message to or from [peer], the other side of its conversation. */
class EMMessage(private val direct: Direct, private val peer: String, val body: EMMessageBody) {
    enum class Direct { SEND, RECEIVE }

    var msgTime = System.currentTimeMillis()
    private val attributes = HashMap<String, String>()

    fun direct() = direct
    fun conversationId() = peer
    fun setAttribute(name: String, value: String) { attributes[name] = value }
    fun getStringAttribute(name: String, defaultValue: String?): String? = attributes[name] ?: defaultValue
}

abstract class EMMessageBody

class EMTextMessageBody(val message: String) : EMMessageBody()

class EMCustomMessageBody(val params: Map<String, String>) : EMMessageBody()
