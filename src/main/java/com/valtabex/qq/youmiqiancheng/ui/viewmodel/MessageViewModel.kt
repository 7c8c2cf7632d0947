/*
 * Wraps three system-message requests to ApiServiceClient.apiService. Each request runs in a
 * coroutine on viewModelScope, so it is cancelled when the ViewModel is cleared, and its result
 * goes to the caller's callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.SystemMessageEntity
import kotlinx.coroutines.launch

class MessageViewModel : ViewModel() {

    /**
     * 获取系统消息列表
     */
    fun getSystemMessage(func: (MutableList<SystemMessageEntity>) -> Unit) {
        // viewModelScope runs on the main thread by default, so func can touch views directly.
        viewModelScope.launch {
            val response = ApiServiceClient.apiService.getSystemMessage()
            // Only the data field reaches the callback, not the response's other fields.
            func(response.data)
        }
    }
    /**
     * 获取系统消息数量
     */
    fun getSystemMessageNum(type:Int,func: (Int) -> Unit) {
        viewModelScope.launch {
            val response = ApiServiceClient.apiService.getSystemMessageNum(type)
            func(response.data)
        }
    }
    /**
     * 读取系统消息
     */
    fun readSystemMessage(type:Int,func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            val response = ApiServiceClient.apiService.readMessage(type)
            // Unlike the other two calls, this one passes the whole response, so the caller can
            // read more than data.
            func(response)
        }
    }
}
