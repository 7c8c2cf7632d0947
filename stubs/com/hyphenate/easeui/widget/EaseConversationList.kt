// Stand-in for EaseUI's conversation list with its maker's delete button (a long press shows it): one row per conversation, its last message and time
package com.hyphenate.easeui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.utils.PositionMessageHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EaseConversationList(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    private var conversations: List<EMConversation> = emptyList()
    private var delButtonClickListener: ((Int) -> Unit)? = null
    private var shownButton = -1   // the row whose delete button shows

    private val rows = object : BaseAdapter() {
        override fun getCount() = conversations.size
        override fun getItem(position: Int) = conversations[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.ease_row_conversation, parent, false)
            val conversation = conversations[position]
            row.findViewById<TextView>(R.id.ease_tv_name).text = EaseUI.getInstance().nickname(conversation.conversationId())
            val last = conversation.allMessages.lastOrNull()
            val body = last?.body
            row.findViewById<TextView>(R.id.ease_tv_message).text = when (body) {
                is EMTextMessageBody -> body.message
                is EMCustomMessageBody -> context.getString(R.string.ease_position_card) + (body.params[PositionMessageHelper.POSITION_Title] ?: "")
                else -> ""
            }
            // EaseUI formats this time with the Hyphenate DateUtils timestamp string, whose form
            // changes with the message's age; this stub always writes month-day hour:minute in the
            // Chinese locale.
            row.findViewById<TextView>(R.id.ease_tv_time).text =
                if (last == null) "" else SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(last.msgTime))
            row.findViewById<View>(R.id.ease_btn_delete).apply {
                visibility = if (position == shownButton) View.VISIBLE else View.GONE
                setOnClickListener {
                    setButtonDismiss()
                    delButtonClickListener?.invoke(position)
                }
            }
            return row
        }
    }

    init {
        setOnItemLongClickListener { _, _, position, _ ->
            shownButton = position
            refresh()
            true
        }
    }

    /** Shows [list]; the caller changes it in place and calls [refresh]. */
    fun init(list: List<EMConversation>) {
        conversations = list
        adapter = rows
    }

    fun refresh() = rows.notifyDataSetChanged()
    fun getItem(position: Int) = conversations[position]
    fun setDelButtonClickListener(listener: (Int) -> Unit) { delButtonClickListener = listener }

    fun setButtonDismiss() {
        shownButton = -1
        refresh()
    }
}
