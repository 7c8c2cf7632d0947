// Stand-in for EaseUI's chat row base: a row view for one message; subclasses inflate, find and fill their views
package com.hyphenate.easeui.widget.chatrow

import android.content.Context
import android.view.LayoutInflater
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.hyphenate.chat.EMMessage

abstract class EaseChatRow(context: Context, @JvmField protected var message: EMMessage, position: Int, adapter: BaseAdapter) :
    LinearLayout(context) {
    @JvmField protected val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        onInflateView()
        onFindViewById()
        onSetUpView()
    }

    protected abstract fun onInflateView()
    protected abstract fun onFindViewById()
    protected abstract fun onSetUpView()
    protected abstract fun onViewUpdate(msg: EMMessage)
}
