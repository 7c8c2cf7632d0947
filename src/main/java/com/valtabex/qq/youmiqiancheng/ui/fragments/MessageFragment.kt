/*
 * Shows the chat conversations held by the EMClient chat manager, newest first, together with a
 * system-message count badge and a RecyclerView. Connection events, onResume, unhiding and
 * pull-to-refresh all send requests to one Handler. On that Handler, codes 0 and 1 toggle the
 * error banner, and MSG_REFRESH refills conversationList and redraws the EaseConversationList.
 * setUpView gives the list view conversationList, and every later reload clears and refills that
 * same list object instead of assigning a new one. setUpView registers the connection listener,
 * and onDestroy removes it.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.chat.ChatActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SysMessageListActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MessageViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.EMConnectionListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.ui.EaseBaseFragment
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.easeui.widget.EaseConversationList
import org.jetbrains.anko.startActivity
import java.util.Collections

class MessageFragment : EaseBaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter by lazy { Adapter(mutableListOf()) }
    /**
     * The factory's create is called directly, bypassing any ViewModelStore, so each fragment
     * instance builds its own MessageViewModel.
     */
    private val messageViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MessageViewModel::class.java)
    }

    /**
     * 会话列表
     */
    private var conversationList: MutableList<EMConversation> = ArrayList()
    /**
     * When true, onHiddenChanged skips reloading and onSaveInstanceState writes the flag into the
     * saved state.
     */
    private var isConflict = false
    /**
     * Must stay distinct from the codes 0 and 1 that the handler uses for connection state.
     */
    private val MSG_REFRESH: Int = 2
    /**
     * Records the last value from onHiddenChanged so that onResume does not reload while the
     * fragment is hidden.
     */
    private var mHidden: Boolean = false

    /**
     * Turns connection callbacks into handler message codes, so the view changes run on the
     * handler's looper.
     */
    private var connectionListener = object : EMConnectionListener {
        override fun onDisconnected(error: Int) {
            // A disconnect with any code in this set leaves the banner alone; any other code sends
            // 0 and shows it.
            if (error != 207 && error != 206 && error != 305 && error != 216 && error != 217) {
                handler.sendEmptyMessage(0)
            }
        }

        override fun onConnected() {
            handler.sendEmptyMessage(1)
        }

    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    protected var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> onConnectionDisconnected()
                1 -> onConnectionConnected()
                MSG_REFRESH -> {
                    // Clearing first drops conversations that have been deleted or emptied;
                    // loadConversationList then returns a fresh list.
                    conversationList.clear()
                    val list = loadConversationList()
                    list?.let {
                        conversationList.addAll(it)
                    }
                    // Lets the pull-to-refresh spinner close after its delay.
                    stopRefresh()
                    requireView().findViewById<EaseConversationList>(R.id.conversationListView).refresh()
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun initView() {

    }


    /**
     * Set through setConversationListItemClickListener; when it is null, a tap only opens the chat
     * screen.
     */
    private var listItemClickListener: EaseConversationListItemClickListener? = null


    override fun setUpView() {
        // loadConversationList always returns a list, never null, so the non-null assertion holds.
        conversationList.addAll(loadConversationList()!!)

        requireView().findViewById<EaseConversationList>(R.id.conversationListView).init(conversationList)
        /**
         * 列表item点击事件
         */
        requireView().findViewById<EaseConversationList>(R.id.conversationListView).setOnItemClickListener { _, _, position, _ ->
            val conversation = requireView().findViewById<EaseConversationList>(R.id.conversationListView).getItem(position)
            Log.i("iamgedd", conversation.lastMessage.getStringAttribute("avatar", "") + " + 123")
            App.chatClickId = false
            listItemClickListener?.onListItemClicked(conversation)
            // The conversation ID goes to ChatActivity as "userId" with type 2.
            startActivity(Intent(activity, ChatActivity::class.java).putExtra("userId", conversation.conversationId()
            ).putExtra("type", 2))
        }
        /**
         * 列表item删除点击事件
         */
        requireView().findViewById<EaseConversationList>(R.id.conversationListView).setDelButtonClickListener { position -> emptyHistory(position) }
        EMClient.getInstance().addConnectionListener(connectionListener)
        /**
         * 触摸列表时隐藏软键盘
         */
        requireView().findViewById<EaseConversationList>(R.id.conversationListView).setOnTouchListener { _, _ ->
            hideSoftKeyboard()
            // Returning false means the touch is not consumed, so scrolling and item clicks still
            // work after the keyboard closes.
            false
        }
    }


    /**
     * 删除会话
     *
     * @param position 点击位置
     */
    protected fun emptyHistory(position: Int) {
        // position is read only after the user confirms. With [A, B, C] and position 1, B's
        // messages are cleared first and the list becomes [A, C].
        val alertDialog = EaseAlertDialog(activity, null, "确定要删除该消息吗？", null, EaseAlertDialog.AlertDialogUser { confirmed: Boolean, bundle: Bundle? ->
            if (confirmed) {
                conversationList[position].clearAllMessages()
                conversationList.removeAt(position)
                requireView().findViewById<EaseConversationList>(R.id.conversationListView).refresh()
            }
        }, true)
        alertDialog.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView has returned the layout, so requireView succeeds here.
        initRecyclerView()
        //系统消息
        requireView().findViewById<RelativeLayout>(R.id.rl_system_message).setOnClickListener {
            activity?.startActivity<SysMessageListActivity>()
        }

    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.message_recycle).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.message_recycle).adapter = adapter
        // empty_data_layout appears whenever the adapter holds no items.
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))

    }

    inner class Adapter(list: MutableList<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message, list) {
        override fun convert(holder: BaseViewHolder, item: String) {

        }

    }

    /**
     * 停止下拉刷新
     */
    private fun stopRefresh() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout_message)
        refreshLayout?.apply {
            // Keeps the spinner visible for 800 ms before it closes.
            postDelayed({
                isRefreshing = false
            }, 800)
        }

    }

    protected fun onConnectionConnected() {
        requireView().findViewById<FrameLayout>(R.id.errorItemContainer)!!.visibility = View.GONE
    }

    protected fun onConnectionDisconnected() {
        requireView().findViewById<FrameLayout>(R.id.errorItemContainer)!!.visibility = View.VISIBLE
    }

    fun refresh() {
        // Merges repeated requests: if onResume and onHiddenChanged both call this before the
        // handler runs, only one reload happens.
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH)
        }
    }

    /**
     * Takes a snapshot of the conversations that have messages, pairs each with its last message
     * time, sorts newest first and returns only the conversations.
     */
    protected fun loadConversationList(): List<EMConversation>? {
        // 获取所有会话
        val conversations = EMClient.getInstance().chatManager().allConversations
        // 过滤掉messages size为0的conversation
        // 在锁内记录每个会话最后一条消息的时间，再按该时间排序
        val sortList: MutableList<Pair<Long, EMConversation>> = ArrayList()
        // The map is locked only while time and conversation pairs are copied out; sorting happens
        // afterwards on the private copy.
        synchronized(conversations) {
            /**
             * 获取conversation中最后一条消息(接收或发送出去的都可以)的时间
             */
            for (conversation in conversations.values) {
                // Conversations with no loaded messages are skipped, so lastMessage is never read
                // from an empty one.
                if (conversation.allMessages.size != 0) {
                    val lastMsg = conversation.lastMessage
                    sortList.add(Pair(lastMsg.msgTime, conversation))
                }
            }
        }
        // If sorting throws, the stack trace is printed and the pairs stay in map iteration order.
        try {
            sortConversationByLastChatTime(sortList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val list: MutableList<EMConversation> = ArrayList()
        for (sortItem in sortList) {
            list.add(sortItem.second)
        }
        return list
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private fun sortConversationByLastChatTime(conversationList: MutableList<Pair<Long, EMConversation>>) {
        // Sorts in descending order: times 100, 300, 200 become 300, 200, 100. Equal times compare
        // as 0, and Collections.sort is stable, so ties keep their map order.
        Collections.sort(conversationList) { con1, con2 ->
            if (con1.first == con2.first) 0 else if (con2.first > con1.first) 1 else -1
        }
    }

    override fun hideSoftKeyboard() {
        // Hiding needs a focused view's window token, so nothing happens without current focus or
        // when the window's soft input state is already hidden.
        if (activity!!.window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity!!.currentFocus != null) inputMethodManager.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    interface EaseConversationListItemClickListener {
        /**
         * click event for conversation list
         *
         * @param conversation -- clicked item
         */
        fun onListItemClicked(conversation: EMConversation?)
    }

    /**
     * Showing the fragment reloads the list (unless isConflict is set) and fetches the system
     * message count. Hiding it calls setButtonDismiss on the list.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mHidden = hidden
        Log.i("hidden", "走了" + isConflict + mHidden)
        if (!hidden && !isConflict) {

            refresh()
            if (App.isAgainRefresh) {
                // App.isAgainRefresh asks for one extra pull-style refresh 300 ms later; the flag
                // is cleared so this happens only once.
                Handler().postDelayed({ onRefresh() }, 300)
                App.isAgainRefresh = false
            }
            Log.i("hidden", "走了")
        }
        if (hidden) {
            requireView().findViewById<EaseConversationList>(R.id.conversationListView).setButtonDismiss()

        }
        if (!hidden) {
            // The callback uses view?. so it does nothing if the view is gone by the time the
            // count arrives.
            messageViewModel.getSystemMessageNum(0) {
                // A count of 0 hides the badge; any other count shows it as text, so 5 becomes
                // "5".
                if (it==0){
                    view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.visibility = View.GONE
                }else{
                    view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.visibility = View.VISIBLE
                    view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.text = "$it"
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        //系统消息
        messageViewModel.getSystemMessageNum(0) {
            if (it==0){
                view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.visibility = View.GONE
            }else{
                view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.visibility = View.VISIBLE
                view?.findViewById<ShapeTextView>(R.id.stv_message_num)?.text = "$it"
            }

        }
        // The refresh listener is attached again on every resume.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout_message).setOnRefreshListener(
                this)
        if (!mHidden) {
            refresh()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addConnectionListener in setUpView so the client stops calling into this
        // fragment.
        EMClient.getInstance().removeConnectionListener(connectionListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written only when the flag is true.
        if (isConflict) {
            outState.putBoolean("isConflict", true)
        }
    }


    fun setConversationListItemClickListener(listItemClickListener: EaseConversationListItemClickListener?) {
        this.listItemClickListener = listItemClickListener
    }

    /**
     * Closes the spinner at once and queues a reload; stopRefresh sets isRefreshing to false again
     * after 800 ms.
     */
    override fun onRefresh() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout_message)
        refreshLayout?.apply {
            isRefreshing = false
        }
        refresh()
    }
}
