// Stand-in for EaseUI's chat screen with its maker's additions: the messages with `userId`, text input, the job card (`isPosition`, `position_*`) and the apply action
package com.hyphenate.easeui.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMessageBody
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.utils.EventMessageOne
import com.hyphenate.easeui.utils.PositionMessageHelper
import com.hyphenate.easeui.widget.chatrow.PositionChatRow
import org.greenrobot.eventbus.EventBus

open class EaseChatFragment : EaseBaseFragment() {
    private lateinit var conversation: EMConversation
    private lateinit var adapter: MessageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ease_fragment_chat, container, false)

    override fun initView() {
        val userId = requireArguments().getString("userId") ?: ""
        conversation = EMClient.getInstance().chatManager().getConversation(userId)
        requireView().findViewById<TextView>(R.id.ease_tv_title).text = EaseUI.getInstance().nickname(userId)
        adapter = MessageAdapter()
        requireView().findViewById<ListView>(R.id.ease_list_messages).adapter = adapter
    }

    override fun setUpView() {
        val args = requireArguments()
        val input = requireView().findViewById<EditText>(R.id.ease_et_message)
        requireView().findViewById<View>(R.id.ease_btn_send).setOnClickListener {
            if (input.text.isNotEmpty()) {
                send(EMTextMessageBody(input.text.toString()))
                input.setText("")
            }
        }
        requireView().findViewById<View>(R.id.ease_btn_apply).setOnClickListener {
            EventBus.getDefault().post(EventMessageOne("delivery", jobId(args.getString("position_id"))))
        }
        if (args.getBoolean("isPosition")) {
            args.remove("isPosition")   // one card per opening, not again when the screen is recreated
            send(EMCustomMessageBody(mapOf(
                PositionMessageHelper.POSITION_ID to (args.getString("position_id") ?: ""),
                PositionMessageHelper.POSITION_Title to (args.getString("position_title") ?: ""),
                PositionMessageHelper.POSITION_NAME to (args.getString("position_name") ?: ""),
                PositionMessageHelper.POSITION_PRICE to (args.getString("position_price") ?: ""),
                PositionMessageHelper.POSITION_ADDRESS to (args.getString("position_address") ?: ""))),
                PositionMessageHelper.CHATTYPE)
        }
    }

    private fun send(body: EMMessageBody, chatType: String? = null) {
        val message = EMMessage(EMMessage.Direct.SEND, conversation.conversationId(), body)
        chatType?.let { message.setAttribute("CHATTYPE", it) }
        EMClient.getInstance().chatManager().sendMessage(message)
        refresh()
    }

    private fun jobId(id: String?) = id?.toIntOrNull() ?: 0

    fun refresh() = adapter.notifyDataSetChanged()

    /**
     * EaseUI finishes only when its input menu has no emoji or extend panel open, and otherwise
     * just closes the panel; this stub finishes the activity on every back press.
     */
    fun onBackPressed() {
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        EaseUI.getInstance().openChats.add(this)
        refresh()
    }

    override fun onPause() {
        super.onPause()
        EaseUI.getInstance().openChats.remove(this)
    }

    private inner class MessageAdapter : BaseAdapter() {
        private var messages = conversation.allMessages

        override fun notifyDataSetChanged() {
            messages = conversation.allMessages
            super.notifyDataSetChanged()
        }

        override fun getCount() = messages.size
        override fun getItem(position: Int) = messages[position]
        override fun getItemId(position: Int) = position.toLong()

        /**
         * EaseUI's message adapter reuses convertView for each row type; this stub ignores
         * convertView and builds a new row on every call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val message = messages[position]
            val body = message.body
            if (PositionMessageHelper.isPositionChatType(message) && body is EMCustomMessageBody) {
                return PositionChatRow(parent.context, message, position, this).apply {
                    setOnClickListener {
                        EventBus.getDefault().post(EventMessageOne("position_intent", jobId(body.params[PositionMessageHelper.POSITION_ID])))
                    }
                }
            }
            val sent = message.direct() == EMMessage.Direct.SEND
            val row = LayoutInflater.from(parent.context).inflate(R.layout.ease_row_text, parent, false) as LinearLayout
            row.gravity = if (sent) Gravity.END else Gravity.START
            row.findViewById<TextView>(R.id.ease_tv_chat_text).apply {
                text = (body as? EMTextMessageBody)?.message
                setBackgroundResource(if (sent) R.color.ease_bubble_sent else R.color.ease_bubble_received)
            }
            return row
        }
    }
}
