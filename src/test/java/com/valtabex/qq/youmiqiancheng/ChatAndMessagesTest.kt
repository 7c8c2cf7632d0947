/*
 * Tests chat with an employer, the conversation list and the system messages against the server.
 * Each test logs in a seed account, and every conversation's messages are cleared before each
 * test, so a test sees only the messages it receives itself. Incoming messages are injected
 * through the chat manager with explicit times, and those times set the newest-first order of the
 * list. Employer names reach MyUserProvider asynchronously from the server, so checks on names
 * first wait until the provider has a nickname that differs from the account id.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.flyco.tablayout.CommonTabLayout
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.EaseConversationList
import com.hyphenate.easeui.widget.chatrow.PositionChatRow
import com.valtabex.qq.youmiqiancheng.chat.ChatActivity
import com.valtabex.qq.youmiqiancheng.chat.MyUserProvider
import com.valtabex.qq.youmiqiancheng.ui.activities.IncomeAndExpensesDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MessageDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SysMessageListActivity
import com.valtabex.qq.youmiqiancheng.ui.fragments.MessageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.StubServer
import server.i

/** Chat with an employer, the conversation list and the system messages (消息 tab). */
class ChatAndMessagesTest : AppTest() {
    /**
     * A getter, so each use asks EMClient for its chat manager at that moment.
     */
    private val chats get() = EMClient.getInstance().chatManager()

    /**
     * Empties the messages of every conversation the chat client holds before each test; the
     * conversations themselves are not removed.
     */
    @Before
    fun noChats() = chats.allConversations.values.forEach { it.clearAllMessages() }

    /** MainActivity on its 消息 tab, as a logged-in user taps it. */
    private fun messagesTab(): MainActivity {
        val main = open(MainActivity::class.java)
        tab(main, 2)
        return main
    }

    /**
     * The layout's first child is the row holding one view per tab, so the i-th child is the i-th
     * tab; single() fails if the window has no tab layout or more than one.
     */
    private fun tab(main: MainActivity, i: Int) {
        (main.window.decorView.all().filterIsInstance<CommonTabLayout>().single().getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        frame()
    }

    /** Waits until the server has told the chat kit the names of [accounts]. */
    private fun namesKnown(vararg accounts: String) =
        waitUntil("the names of ${accounts.toList()}") { accounts.all { MyUserProvider.instance().getUser(it).nickname != it } }

    /**
     * Builds an incoming text message from the account with a fixed time: service1 at 2000 then
     * sorts above service2 at 1000.
     */
    private fun receive(from: String, text: String, time: Long) =
        chats.receiveMessage(EMMessage(EMMessage.Direct.RECEIVE, from, EMTextMessageBody(text)).apply { msgTime = time })

    @Test
    fun chatWithTheEmployerAboutAJob() {
        logInAs("13800000001")
        val d = detail(1)
        // Taps the chat button on job 1's detail; the queued intent must name the employer account
        // service1.
        d.findViewById<View>(R.id.tv_wechat_say).performClick()
        val go = d.next()
        assertEquals("service1", go.getStringExtra("userId"))
        val c = open(ChatActivity::class.java, go)
        frame()
        // single() requires exactly one position card in the chat, the job carried in from the
        // detail, with its title, name, salary and address.
        val card = c.window.decorView.all().filterIsInstance<PositionChatRow>().single()
        assertEquals(listOf("海纳电子招聘普工", "普工", "5000-7000元/月", "青岛市黄岛区长江中路188号"),
            listOf(R.id.tv_work_title, R.id.tv_work_name, R.id.tv_work_price, R.id.tv_work_address).map { card.findViewById<TextView>(it).text.toString() })

        c.findViewById<EditText>(R.id.ease_et_message).setText("你好，这个岗位还招人吗？")
        c.findViewById<View>(R.id.ease_btn_send).performClick()
        frame()
        // Checks that the chat client stored the sent text as the conversation's last message and
        // that the screen shows it.
        assertEquals("你好，这个岗位还招人吗？", (chats.getConversation("service1").lastMessage.body as EMTextMessageBody).message)
        assertTrue(screenText(c).contains("你好，这个岗位还招人吗？"))

        card.performClick()
        val job = c.next()
        assertEquals(PositionDetailActivity::class.java.name, job.component!!.className)
        assertEquals(1, job.getIntExtra("id", 0))
        assertEquals(10, job.getIntExtra("whichIntentChat", 0))

        c.findViewById<View>(R.id.ease_btn_apply).performClick()
        // Applying from the chat goes to the server; the wait polls until the success toast, then
        // deliveries must hold a row for user 1 and post 1.
        waitUntil("applied from the chat") { toast() == "投递成功" }
        assertTrue(StubServer.deliveries.any { it.i("userId") == 1 && it.i("postId") == 1 })

        // the employer's name, once the server has told it, heads the chat
        namesKnown("service1")
        // Opens a new ChatActivity with the same intent, so the title is read from a screen built
        // after the name arrived.
        assertEquals("海纳电子 王经理", open(ChatActivity::class.java, go).findViewById<TextView>(R.id.ease_tv_title).text.toString())
    }

    @Test
    fun conversationListNewestFirstOpensDeletesAndRefreshes() {
        logInAs("13800000001")
        receive("service2", "明天上午来面试吧", 1000)
        receive("service1", "您好，岗位还在招", 2000)
        val main = messagesTab()
        val list = main.findViewById<EaseConversationList>(R.id.conversationListView)
        // Newest message first: service1 at 2000 comes before service2 at 1000.
        assertEquals(listOf("service1", "service2"), (0 until list.adapter.count).map { list.getItem(it).conversationId() })
        assertTrue(screenText(main).contains("您好，岗位还在招"))

        list.performItemClick(list.getChildAt(0), 0, 0)
        val go = main.next()
        assertEquals("service1", go.getStringExtra("userId"))
        // Opened from the list, the intent carries type 2 and no job, so tapping apply only
        // answers with a toast.
        assertEquals(2, go.getIntExtra("type", 0))
        val c = open(ChatActivity::class.java, go)
        c.findViewById<View>(R.id.ease_btn_apply).performClick()
        assertEquals("去点击您要投递的职位吧！", toast())

        // Calls the long-click listener directly to reveal the second row's delete button before
        // it is tapped.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(1), 1, 1)
        frame()
        list.getChildAt(1).findViewById<View>(R.id.ease_btn_delete).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定要删除该消息吗？", shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper after confirming, before the row count and service2's message count
        // are checked.
        idle()
        assertEquals(1, list.adapter.count)
        assertEquals(0, chats.getConversation("service2").allMessages.size)

        // a pull to refresh shows what came in since
        receive("service3", "请带好身份证", 3000)
        val pull = main.findViewById<SwipeRefreshLayout>(R.id.refreshLayout_message)
        val refresh = { main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single().onRefresh(); idle() }
        // Turns the spinner on by hand, as a pull would, so the check below proves that onRefresh
        // turns it off.
        pull.isRefreshing = true
        refresh()
        assertFalse(pull.isRefreshing)
        // After the refresh service3 at 3000 heads the list, and the deleted service2 does not
        // come back.
        assertEquals(listOf("service3", "service1"), (0 until list.adapter.count).map { list.getItem(it).conversationId() })

        // the rows name the employers once the server has told their names
        namesKnown("service3", "service1")
        refresh()
        // Reads the drawn rows through childCount rather than the adapter, so it checks what the
        // second refresh put on screen.
        assertEquals(listOf("海景餐饮 陈经理", "海纳电子 王经理"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.ease_tv_name).text.toString() })
    }

    @Test
    fun systemMessagesBadgeListAndPages() {
        logInAs("13800000001")
        val main = messagesTab()
        val badge = main.findViewById<TextView>(R.id.stv_message_num)
        // The badge must be shown with the server's unread count for user 1, three here.
        waitUntil("the unread badge") { badge.isShown && badge.text == "3" }

        main.findViewById<View>(R.id.rl_system_message).performClick()
        val s = open(SysMessageListActivity::class.java, main.next())
        val rv = s.findViewById<RecyclerView>(R.id.recyclerSystem)
        // Opening the list marks the messages read on the server: the wait needs three adapter
        // items and three read records for user 1.
        waitUntil("the messages, read") { (rv.adapter?.itemCount ?: 0) == 3 && StubServer.t("reads").count { it.i("userId") == 1 } == 3 }
        frame()
        assertEquals(listOf("实名认证提醒", "欢迎使用优米", "您有一笔入职奖励到账"),
            (0 until 3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_mess_title).text.toString() })

        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = open(MessageDetailActivity::class.java, s.next())
        // The first message's page shows its title, time and body.
        assertTrue(screenText(page).let { it.contains("实名认证提醒") && it.contains("2024-03-05 10:00:00") && it.contains("完成实名认证后才能提现") })
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The third message opens IncomeAndExpensesDetailActivity instead of the message page.
        assertEquals(IncomeAndExpensesDetailActivity::class.java.name, s.next().component!!.className)

        tab(main, 0)
        tab(main, 2)
        // After leaving the tab and coming back, all three messages are read, so the badge must
        // end up GONE.
        waitUntil("the badge gone") { badge.visibility == View.GONE }
    }
}
