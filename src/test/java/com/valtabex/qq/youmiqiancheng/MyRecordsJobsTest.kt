/*
 * Sets up MineTest, the shared base for tests that start on the 我的 tab as the seed user with
 * userId 1, and uses it to check the job-record screens. openMine logs in, opens MainActivity and
 * clicks the tab. fromMine and next then follow each click to the Activity it started, so the one
 * MainActivity in main stays the hub for a whole test. rows polls a RecyclerView until both its
 * adapter data and its laid-out children reach a count, and mine reads the stub server's tables so
 * each UI action can be matched against what the server stored.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import server.i
import server.s

/** Base of the tests of the 我的 entries: the seed user 13800000001 on the 我的 tab. */
abstract class MineTest : AppTest() {
    /**
     * fromMine opens the tab only while this is unset, so a test that called openMine first reuses
     * that MainActivity.
     */
    lateinit var main: MainActivity

    /** Logs the seed user in, opens the 我的 tab and waits for the profile. */
    fun openMine(): MainActivity {
        logInAs("13800000001")
        main = open(MainActivity::class.java)
        // The tab is found by its label text. The label itself may not carry the click listener,
        // so the loop climbs parents until one does.
        var tab: View = main.window.decorView.all().first { it is TextView && it.text == "我的" }
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
        // Waiting for the seed nickname ensures the profile has loaded before any entry is tapped.
        waitUntil("the profile") { main.findViewById<TextView>(R.id.tv_user_nick_name)?.text == "求职者小王" }
        return main
    }

    /** Taps [id] on the 我的 tab (opened first if needed) and opens the screen it starts, which must be [cls]. */
    fun <T : Activity> fromMine(id: Int, cls: Class<T>): T {
        if (!::main.isInitialized) openMine()
        main.findViewById<View>(id).performClick()
        return next(main, cls)
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Takes the oldest started intent, and clearing the rest means the next call sees only
        // intents started after this one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        shadowOf(from).clearNextStartedActivities()
        // The screen is opened with the very intent the app built, so its extras reach the new
        // Activity.
        return open(cls, intent)
    }

    /** The visible rows of a list, each as its texts joined, once [n] rows are there. */
    fun rows(a: Activity, id: Int, n: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(id)
        // idle(20) on each poll lets the list load and lay out. Both conditions are needed because
        // the data can arrive before the rows are bound; with n = 0 it waits for an empty list.
        waitUntil("$n rows") { idle(20); (rv.adapter as BaseQuickAdapter<*, *>).data.size == n && rv.childCount >= n }
        // Rows are read by child index, which matches the adapter position only while the list is
        // scrolled to its top.
        return (0 until n).map { texts(rv.getChildAt(it)).joinToString(" ") }
    }

    /**
     * i is a child index among the laid-out rows, not an adapter position.
     */
    fun row(a: Activity, id: Int, i: Int): View = a.findViewById<RecyclerView>(id).getChildAt(i)
    fun mine(table: String) = StubServer.t(table).filter { it.i("userId") == 1 }
}

class MyRecordsJobsTest : MineTest() {

    @Test
    fun myApplicationsListTheJobsAppliedToAndAStoppedOneRefusesToOpen() {
        val a = fromMine(R.id.ll_wdtd, MyDeliverActivity::class.java)
        val l = rows(a, R.id.recyclerView, 2)
        assertTrue(l[0], l[0].contains("质检员") && l[0].contains("5500-6500元/月") && l[0].contains("2024-03-09 09:30:00"))
        assertTrue(l[1], l[1].contains("包装工"))
        // The second application's job is stopped: its row shows the stop mark, and tapping it
        // gives a toast and starts nothing.
        assertEquals(View.VISIBLE, row(a, R.id.recyclerView, 1).findViewById<View>(R.id.iv_stop_find).visibility)
        row(a, R.id.recyclerView, 1).performClick()
        assertEquals("该职位已停止招聘！", toast())
        assertEquals(null, shadowOf(a).nextStartedActivity)
        row(a, R.id.recyclerView, 0).performClick()
        // The first row opens its job, passing id 2 as the extra.
        assertEquals(2, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun myCollectionsCancelRemovesTheRow() {
        val a = fromMine(R.id.ll_wdsc, MyCollectActivity::class.java)
        assertTrue(rows(a, R.id.recyclerView_collect, 1)[0].contains("海鲜餐厅服务员"))
        row(a, R.id.recyclerView_collect, 0).findViewById<View>(R.id.stv_cancel_collect).performClick()
        waitUntil("the toast") { toast() == "取消收藏成功！" }
        // Waits until both the adapter and the list are empty after the cancel.
        rows(a, R.id.recyclerView_collect, 0)
        assertTrue(mine("collections").isEmpty())
    }

    @Test
    fun browsingHistoryShowsTheOpenedDetailsEachOnceAndDeletesOne() {
        // more jobs seen before than a page of the server's lists holds (5)
        (4..9).forEach { StubServer.history += server.obj("id" to 10 + it, "userId" to 1, "postId" to it, "createTime" to "2024-03-11 12:00:00") }
        openMine()
        open(PositionDetailActivity::class.java, Intent(context, PositionDetailActivity::class.java).putExtra("id", 3))
        // Opening a detail adds a history entry on the server, and waiting for it keeps the list
        // from loading before that entry exists.
        waitUntil("the detail in the history") { mine("history").any { it.i("postId") == 3 } }
        val a = fromMine(R.id.ll_history, BrowseHistoryActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView_browse)
        val shown = rv.adapter as BaseQuickAdapter<*, *>
        val ids = { shown.data.map { (it as PositionListData).id } }
        // Scrolling to the last item makes the list load its next page. Idling before and after
        // lets the previous load finish and the new one start.
        val toEnd = { idle(100); rv.scrollToPosition(shown.itemCount - 1); idle(100) }
        // Newest first: post 3, just opened, then 9 down to 6. With 8 entries and pages of 5, page
        // 2 adds the remaining 3.
        waitUntil("page 1 of the history") { ids() == listOf(3, 9, 8, 7, 6) }
        toEnd()
        waitUntil("page 2") { ids() == listOf(3, 9, 8, 7, 6, 5, 4, 1) }
        rv.scrollToPosition(0); idle(100)
        // The delete button on a history row reuses the stv_cancel_collect id.
        row(a, R.id.recyclerView_browse, 0).findViewById<View>(R.id.stv_cancel_collect).performClick()
        waitUntil("the toast") { toast() == "删除浏览历史成功！" }
        // After a delete the list reloads from page 1, so post 5 moves up and page 2 holds only 4
        // and 1.
        waitUntil("page 1 without it") { ids() == listOf(9, 8, 7, 6, 5) }
        toEnd()
        waitUntil("page 2 without it") { ids() == listOf(9, 8, 7, 6, 5, 4, 1) }
        // The server keeps the other seven entries; only post 3's entry was deleted.
        assertEquals(listOf(1, 4, 5, 6, 7, 8, 9), mine("history").map { it.i("postId") }.sorted())
    }

    @Test
    fun hiringRequestIsKeptByTheServer() {
        val a = fromMine(R.id.tv_mine_wdzp, MyWantInviteActivity::class.java)
        type(a, R.id.tv_contact_people, "王经理")
        type(a, R.id.tv_mobile, "13912345678")
        type(a, R.id.edt_remark_desc, "招普工十名")
        // Five characters were typed, so the counter reads 5 of 200.
        assertEquals("5/200字", text(a, R.id.tv_number))
        a.findViewById<View>(R.id.commit_invite).performClick()
        waitUntil("the screen closes") { a.isFinishing }
        assertEquals("提交成功，我们会尽快与您联系", toast())
        val r = mine("recruits").single()
        // Name, phone and remark are stored exactly as typed.
        assertEquals(listOf("王经理", "13912345678", "招普工十名"), listOf(r.s("name"), r.s("mobile"), r.s("remark")))
    }

    @Test
    @Config(qualifiers = "400dpi") // the 200dp code view is 500px, the size the code is drawn at
    fun inviteFriendsDrawsTheLinkAsQrSharesItAndListsTheFriends() {
        // WeChat is installed (signed as the OpenSDK checks), so sharing goes to it
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // Registers a WeChat package signed with the signature the OpenSDK compares against, read
        // by reflection. The SDK then treats WeChat as installed and sends the share to it.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig)); applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val a = fromMine(R.id.tv_mine_yqhy, InvitationFriendActivity::class.java)
        // share_Url plus user id 1 gives the link that both the QR code and the share must carry.
        val link = App.share_Url + "ymqcShare/login.html?id=1"
        // The user_phone view is expected to show the nickname.
        assertEquals("求职者小王", text(a, R.id.user_phone))
        val iv = a.findViewById<ImageView>(R.id.iv_er_code)
        waitUntil("the QR code") { iv.drawable is BitmapDrawable }
        val bmp = (iv.drawable as BitmapDrawable).bitmap
        // Reads the bitmap's pixels and decodes them with ZXing, so the test checks the content of
        // the drawn code, not just that an image is set.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text)

        a.findViewById<View>(R.id.tv_circle_share).performClick()
        val wx = shadowOf(a).nextStartedActivity
        assertEquals("com.tencent.mm", wx.component!!.packageName)
        // The OpenSDK passes its request as intent extras. Scene 1 is the SDK's timeline scene,
        // which the circle-share button must choose.
        assertEquals(link, wx.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))

        a.findViewById<View>(R.id.tv_click_friend_list).performClick()
        val list = next(a, InvitationFriendListActivity::class.java)
        val l = rows(list, R.id.recyclerView_invitation_list, 2)
        // The title counts the invited friends, 2 here.
        assertEquals("邀请列表(2)", text(list, R.id.common_bar_title))
        // One friend's row shows a total of 10.0 and its breakdown into the registration and
        // resume rewards.
        assertTrue(l.toString(), l.any { it.contains("李师傅") && it.contains("￥10.0") && it.contains("注册 ￥2.0  完善简历 ￥3.0") })
    }

    @Test
    fun weeklyPayAndEntryRewardShowAmountsDetailAndJobs() {
        val a = fromMine(R.id.tv_mine_zxj, MyWeekRewardActivity::class.java)
        val detail = rows(a, R.id.recyclerView_week, 1)
        // This week shows 0.0 and the total shows 300.0, matching the single payout row of 300.0.
        assertEquals(listOf("周薪记", "本周周薪(元)", "0.0", "300.0"),
            listOf(R.id.tv_week_title, R.id.tv_week_second_title, R.id.tv_current_week_money, R.id.tv_total_money).map { text(a, it) })
        assertTrue(detail[0], detail[0].contains("周薪发放") && detail[0].contains("￥300.0"))
        // Switches to the jobs tab, whose list loads into a second RecyclerView.
        a.findViewById<View>(R.id.ll_week_position).performClick()
        val jobs = rows(a, R.id.recyclerView_week_position, 1)
        assertTrue(jobs[0], jobs[0].contains("质检员") && jobs[0].contains("5500-6500元/月") && jobs[0].contains("周末双休"))
        row(a, R.id.recyclerView_week_position, 0).performClick()
        assertEquals(2, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))

        // main is still set, so the same MainActivity is reused, and MyWeekRewardActivity opens
        // with the entry-reward titles.
        val b = fromMine(R.id.tv_mine_rzjl, MyWeekRewardActivity::class.java)
        rows(b, R.id.recyclerView_week, 1)
        // For the entry reward only the accumulated amount, 500.0, is checked; no total view is
        // read.
        assertEquals(listOf("有奖入职", "累计入职奖励(元)", "500.0"),
            listOf(R.id.tv_week_title, R.id.tv_week_second_title, R.id.tv_current_week_money).map { text(b, it) })
        assertTrue(screenText(b).contains("入职奖励"))
    }
}
