package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.EMConnectionListener
import com.hyphenate.chat.EMClient
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.BusinessDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SelectCityActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.StartActivity
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstHotFragment
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstPageFragment
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import server.StubServer
import server.obj

/** Jobs 0, 1, 2, 9 and 10: start, privacy prompt, update, location and city choice, home feed. */
@Config(qualifiers = "w360dp-h640dp")
class HomeJobsTest : AppTest() {

    @Test
    fun startRestoresCachedSessionLogsInToChatAndOpensMain() {
        StubServer.tokens["test-token-1"] = 1
        context.localCache(Constant.TOKEN_KEY, "test-token-1")
        context.localCache(Constant.USER_PHONE_KEY, "13800000001")
        context.localCache(Constant.USER_PASSWORD_KEY, "123456")
        var connected = false
        val chat = object : EMConnectionListener {
            override fun onConnected() { connected = true }
            override fun onDisconnected(error: Int) {}
        }
        EMClient.getInstance().addConnectionListener(chat)
        try {
            val start = open(StartActivity::class.java)
            // the chat login answers at once: MainActivity opens without the 500 ms wait
            val next = shadowOf(start).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertTrue(connected)
            assertEquals("test-token-1", Constant.TOKEN)
            assertEquals("13800000001", App.userLoginAccount)
            val main = open(MainActivity::class.java, next)
            val text = screenText(main)
            listOf("首页", "附近", "消息", "我的").forEach { assertTrue(text, text.contains(it)) }
        } finally {
            EMClient.getInstance().removeConnectionListener(chat)
        }
    }

    @Test
    fun privacyPromptShowsUntilAgreedAndOpensTheAgreement() {
        App.agreementUrl = ""
        val main = open(MainActivity::class.java)
        idle(1000)
        val agreement = main.textView("《用户协议》")
        assertFalse(context.getLocalCache("isTopFirst", false))
        idle(300)
        waitUntil("the documents' addresses") { App.agreementUrl.isNotEmpty() }
        agreement.performClick()
        val doc = shadowOf(main).nextStartedActivity
        assertEquals(DocumentWebPreviewActivity::class.java.name, doc.component!!.className)
        val page = open(DocumentWebPreviewActivity::class.java, doc)
        assertTrue(screenText(page).contains("用户协议"))
        assertEquals("http://127.0.0.1:$port/doc/agreement", shadowOf(page.findViewById<WebView>(R.id.web_document)).lastLoadedUrl)
        assertFalse(screenText(main).contains("《用户协议》"))

        val again = open(MainActivity::class.java) // read but not agreed: asked again
        idle(1000)
        again.tap("同意")
        assertTrue(context.getLocalCache("isTopFirst", false))
        val third = open(MainActivity::class.java)
        idle(1500)
        assertFalse(screenText(third).contains("《用户协议》"))
    }

    @Test
    fun updateIsOfferedWhenTheServerHasANewerVersion() {
        StubServer.version.addProperty("versionCode", 2)
        StubServer.version.addProperty("versionName", "1.1")
        StubServer.version.addProperty("size", "20971520")
        val main = open(MainActivity::class.java)
        idle(1300)
        waitUntil("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本 1.1", shadowOf(dialog).title.toString())
        assertTrue(shadowOf(dialog).message.toString().contains("修复已知问题"))
        assertTrue(shadowOf(dialog).message.toString().contains("新版本大小：20.0M"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val download = main.nextStarted()
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://127.0.0.1:$port/files/app-release.apk", download.dataString)
    }

    @Test
    fun locationOnTheHomeTitleThenAPickedCityMovesTitleAndLists() {
        val main = openMain()
        val title = main.findViewById<TextView>(R.id.tv_first_location)
        waitUntil("the located district") { title.text.toString() == "黄岛区" }
        assertEquals("青岛市", App.LOCATION_CITY)

        title.performClick()
        val pick = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == 130 }
        assertEquals(130, pick.requestCode)
        val city = open(SelectCityActivity::class.java, pick.intent)
        assertEquals("黄岛区", city.findViewById<TextView>(R.id.tv_current_city).text.toString())
        waitUntil("the provinces") { rowCount(city.findViewById(R.id.rv_province)) > 0 }
        city.tap("山东省")
        waitUntil("the cities") { city.shown("济南市") }
        city.tap("青岛市")
        waitUntil("the districts") { city.shown("崂山区") }
        city.tap("崂山区")
        assertTrue(city.isFinishing)
        assertEquals(131, shadowOf(city).resultCode)

        shadowOf(main).receiveResult(pick.intent, 131, null)
        val hot = main.homePages()[0]
        waitUntil("the title and list in 崂山区") { title.text.toString() == "崂山区" && names(hot.list) == listOf("销售代表") }
        assertEquals("崂山区", hot.region)
    }

    @Test
    fun homeFeedPagesLoadMorePullToRefreshRowsAndBanner() {
        val main = openMain()
        val (hot, recommended, latest) = main.homePages()
        waitUntil("the three pages in 黄岛区") {
            names(hot.list) == listOf("普工", "质检员") && names(recommended.list) == listOf("普工") &&
                names(latest.list) == listOf("收银员", "普工", "分拣员", "质检员", "促销员")
        }
        val row = texts(hot.list.getChildAt(0))
        listOf("普工", "海纳电子招聘普工", "5000-7000元/月", "入职奖：500", "青岛海纳电子有限公司").forEach { assertTrue("$row", row.contains(it)) }

        latest.list.scrollToPosition(5)
        waitUntil("page 2 of 最新") { names(latest.list).size == 6 }
        assertEquals("客服专员", names(latest.list).last())

        StubServer.jobs += StubServer.fill("jobs", obj("id" to 13, "companyId" to 1, "title" to "海纳电子招焊工", "workName" to "焊工",
            "workType" to "全职", "areaId" to 370211, "hot" to true, "createTime" to "2024-03-12 08:00:00"))
        pull(hot.requireView().findViewById(R.id.refreshLayout_first))
        waitUntil("the new job after a pull") { names(hot.list) == listOf("普工", "质检员", "焊工") }

        hot.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = main.nextStarted()
        assertEquals(PositionDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("id", 0))

        val banner = main.findViewById<Banner>(R.id.banner)
        waitUntil("the banner") { (banner.getChildAt(0) as ViewGroup).childCount > 0 }
        tapBanner(banner, 0)
        val doc = main.nextStarted()
        assertEquals(DocumentWebPreviewActivity::class.java.name, doc.component!!.className)
        assertEquals("平台求职指南", doc.getStringExtra("title"))
        assertEquals("<p>完善简历、实名认证后投递，入职成功率更高。</p>", doc.getStringExtra("content"))
        tapBanner(banner, 1)
        main.nextStarted().let { assertEquals(PositionDetailActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("id", 0)) }
        tapBanner(banner, 2)
        main.nextStarted().let { assertEquals(BusinessDetailActivity::class.java.name, it.component!!.className); assertEquals(4, it.getIntExtra("id", 0)) }
    }

    @Test
    fun aPullWhileTheNextPageIsOnItsWayShowsOnlyTheNewList() {
        val main = openMain()
        val latest = main.homePages()[2]
        val page1 = listOf("收银员", "普工", "分拣员", "质检员", "促销员")
        waitUntil("page 1 of 最新") { names(latest.list) == page1 }
        slowServer { latest.list.scrollToPosition(5); idle(100) } // the list asks for page 2
        answersWaiting() // page 2 is back, but the user pulls before the screen takes it
        slowServer {
            latest.onRefresh()
            idle()
            assertEquals(listOf<String>(), names(latest.list)) // not page 2 of the list the pull dropped
        }
        waitUntil("the new page 1") { names(latest.list) == page1 }
    }

    @Test
    fun homeFilterAndIndustryPopupsNarrowTheLists() {
        val main = openMain()
        val latest = main.homePages()[2]
        idle(1300)
        waitUntil("the options and the located list") {
            App.filterCondition != null && App.industryFirstLevel != null && names(latest.list) == listOf("收银员", "普工", "分拣员", "质检员", "促销员")
        }
        val filter = main.findViewById<CheckBox>(R.id.btn_filter)
        filter.performClick()
        idle(100)
        main.tap("五险一金")
        main.tap("大专")
        main.tap("确定")
        waitUntil("jobs with 五险一金 for 大专") { names(latest.list) == listOf("客服专员") }
        assertEquals("五险一金", latest.workLableName)
        assertFalse(filter.isChecked)

        filter.performClick()
        idle(100)
        main.tap("重新设置")
        main.tap("确定")
        waitUntil("the whole list again") { names(latest.list).size == 5 }
        assertEquals("", latest.workLableName)

        val industry = main.findViewById<CheckBox>(R.id.btn_industry_classify)
        industry.performClick()
        idle(100)
        main.tap("物流仓储")
        idle(100)
        main.tap("分拣员")
        waitUntil("the 分拣员 jobs") { names(latest.list) == listOf("分拣员") }
        assertEquals("分拣员", industry.text.toString())
    }
}

// ---- helpers shared by this tests ----

/** The topmost shown text view reading [text] (popups come last). */
internal fun Activity.textView(text: String): TextView =
    window.decorView.all().filterIsInstance<TextView>().last { it.isShown && it.text.toString() == text }

internal fun Activity.shown(text: String) = window.decorView.all().any { it is TextView && it.isShown && it.text.toString() == text }

/** Taps the text: its own listener, or else the list row holding it. */
internal fun Activity.tap(text: String) {
    var v: View = textView(text)
    if (v !is CompoundButton && !v.hasOnClickListeners()) while (v.parent !is RecyclerView) v = v.parent as View
    v.performClick()
}

@Suppress("UNCHECKED_CAST")
internal fun rowData(rv: RecyclerView): List<Any> = (rv.adapter as? BaseQuickAdapter<Any, *>)?.data ?: emptyList()

internal fun rowCount(rv: RecyclerView) = rowData(rv).size

internal fun names(rv: RecyclerView) = rowData(rv).map { (it as PositionListData).workName }

internal fun AppTest.openMain(grant: Boolean = true): MainActivity {
    val main = open(MainActivity::class.java)
    val asked = shadowOf(main).lastRequestedPermission
    val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { answer })
    idle()
    return main
}

/** 热门, 推荐, 最新. */
internal fun MainActivity.homePages(): List<FirstHotFragment> =
    supportFragmentManager.fragments.filterIsInstance<FirstPageFragment>().single().childFragmentManager.fragments
        .filterIsInstance<FirstHotFragment>().sortedBy { it.requireArguments().getInt("type") }

internal val FirstHotFragment.list: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

/** The user's pull down on a list. */
internal fun AppTest.pull(srl: SwipeRefreshLayout) {
    idle(1000) // the last load's spinner goes
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, y: Int) = srl.dispatchTouchEvent(MotionEvent.obtain(t, t, action, srl.width / 2f, y.toFloat(), 0))
    send(MotionEvent.ACTION_DOWN, 10)
    for (y in 30..900 step 30) send(MotionEvent.ACTION_MOVE, y)
    send(MotionEvent.ACTION_UP, 900)
    assertTrue(srl.isRefreshing)
    // the spinner tells the listener at the end of its animation, which needs frames drawn: the test plays that end
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The next screen started, past the system's permission prompt. */
internal fun Activity.nextStarted(): Intent =
    generateSequence { shadowOf(this).nextStartedActivity }.first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

internal fun AppTest.tapBanner(banner: Banner, i: Int) {
    val pager = banner.getChildAt(0) as ViewPager
    pager.setCurrentItem(i, false)
    idle()
    (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
}
