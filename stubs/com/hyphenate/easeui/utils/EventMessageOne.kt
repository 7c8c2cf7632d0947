// Stand-in for the chat kit's own EventBus event (its maker's addition): "position_intent" or "delivery" with a job id
package com.hyphenate.easeui.utils

class EventMessageOne(private val msg: String, private val id: Int) {
    fun getMsg() = msg
    fun getId() = id
}
