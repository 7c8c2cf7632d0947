// Stand-in for the Hyphenate chat SDK's callbacks (the SDK needs its native libraries and a chat server): sign-in result, connection state, incoming messages
package com.hyphenate

import com.hyphenate.chat.EMMessage

interface EMCallBack {
    fun onSuccess()
    fun onError(code: Int, error: String)
    fun onProgress(progress: Int, status: String)
}

interface EMConnectionListener {
    fun onConnected()
    fun onDisconnected(error: Int)
}

fun interface EMMessageListener {
    fun onMessageReceived(messages: List<EMMessage>)
}
