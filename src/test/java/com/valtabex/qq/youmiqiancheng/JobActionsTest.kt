/*
 * Helpers for opening a job detail and reading its started intents, and Robolectric tests that
 * each follow one action from a detail: apply, collect, share, call, the workplace map and route
 * apps, a report with pictures, and the company profile. Outside apps are faked. WeChat is a proxy
 * IWXAPI written into the activity's iwxapi field, the map apps are activities registered in the
 * shadow package manager, and the gallery is a result intent built with PictureSelector. Results
 * are read from toasts, started intents and StubServer's recorded lists.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.BusinessDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MapLocationActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ReportCompanyActivity
import com.valtabex.qq.youmiqiancheng.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer
import server.i
import server.s
import java.io.File

/** The shown view whose text is [text]. */
internal fun Activity.viewWithText(text: String): View =
    window.decorView.all().first { it is TextView && it.isShown && it.text.toString() == text }

/**
 * Each call takes the next intent off the shadow's started-activity queue, so repeated calls walk
 * the intents in the order they were started.
 */
internal fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

/** Opens a job's detail and waits for it to load. */
internal fun AppTest.detail(id: Int): PositionDetailActivity {
    // The job id travels in the "id" extra. A non-empty position name is the sign that the detail
    // request has answered and filled the screen.
    val d = open(PositionDetailActivity::class.java, Intent(context, PositionDetailActivity::class.java).putExtra("id", id))
    waitUntil("the detail of job $id") { d.findViewById<TextView>(R.id.tv_position_name).text.isNotEmpty() }
    return d
}

/** Lets a frame (layout, animations) run. */
internal fun AppTest.frame() = idle(600)

/** Job screens that start from a job's detail (PositionDetailActivity). */
class JobActionsTest : AppTest() {

    @Test
    fun applyFromDetailMarksTheJobApplied() {
        logInAs("13800000001")
        val d = detail(1)
        val apply = d.findViewById<TextView>(R.id.delivery_resume)
        assertEquals("投递简历", apply.text)
        // A successful apply changes the button text to 已投递, shows 投递成功 and records a delivery of
        // job 1 by user 1 in StubServer.
        apply.performClick()
        waitUntil("applied") { apply.text == "已投递" }
        assertEquals("投递成功", toast())
        assertTrue(StubServer.deliveries.any { it.i("userId") == 1 && it.i("postId") == 1 })
    }

    @Test
    fun collectFollowsTheServerState() {
        logInAs("13800000001")
        val d = detail(1)
        val box = d.findViewById<CheckBox>(R.id.iv_collect)
        assertFalse(box.isChecked)
        // Each wait needs both the toast and the box state, so the check state is read after the
        // server's answer rather than after the click alone.
        box.performClick()
        waitUntil("collected") { toast() == "收藏成功" && box.isChecked }
        assertTrue(StubServer.collections.any { it.i("userId") == 1 && it.i("postId") == 1 })
        box.performClick()
        waitUntil("un-collected") { toast() == "取消收藏成功" && !box.isChecked }
        assertTrue(StubServer.collections.none { it.i("userId") == 1 && it.i("postId") == 1 })
    }

    @Test
    fun shareHandsTheJobToWeChatAndShowsTheRedPacketHint() {
        logInAs("13800000001")
        val d = detail(1)
        // The red-packet hint is shown for this job. 知道了 closes it, and frame lets the dialog go
        // before the share panel is opened.
        d.findViewById<View>(R.id.iv_red_package).apply { assertTrue(isShown) }.performClick()
        d.viewWithText("知道了").performClick()
        frame()
        // WeChat is not installed here: the SDK says so
        d.findViewById<View>(R.id.iv_share).performClick()
        d.findViewById<View>(R.id.tv_wechat).performClick()
        assertEquals("您还未安装微信客户端", toast())
        frame()
        // WeChat's part: an installed app that takes the request
        val sent = mutableListOf<BaseReq>()
        // The proxy answers only isWXAppInstalled and sendReq, both with true. isWXAppInstalled
        // takes no arguments, so args is null there and only sendReq's request is recorded. Every
        // other method returns null.
        val wx = java.lang.reflect.Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            when (m.name) { "isWXAppInstalled", "sendReq" -> { args?.let { sent += it[0] as BaseReq }; true } else -> null }
        }
        // The fake is written into this activity's iwxapi field by reflection, so only this screen
        // sees it.
        BaseActivity::class.java.getDeclaredField("iwxapi").apply { isAccessible = true }.set(d, wx)
        // The WeChat button must send to the chat scene and the Moments button to the timeline
        // scene. Both carry the same title, a description built from job 1's name, type and
        // salary, and the share page address for id 1.
        for ((button, scene) in listOf(R.id.tv_wechat to SendMessageToWX.Req.WXSceneSession, R.id.tv_circle to SendMessageToWX.Req.WXSceneTimeline)) {
            d.findViewById<View>(R.id.iv_share).performClick()
            d.findViewById<View>(button).performClick()
            frame()
            val req = sent.last() as SendMessageToWX.Req
            assertEquals(scene, req.scene)
            assertEquals("我觉得这份工作钱多又靠谱，一起去面试吧！", req.message.title)
            assertEquals("职位：普工\n类型：全职\n薪资：5000-7000元/月", req.message.description)
            assertEquals(App.share_Url + "ymqcShare/detail.html?id=1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        }
        // WeChat answers through the entry screen
        val entry = open(WXEntryActivity::class.java)
        // WeChat's answer comes back through WXEntryActivity. An error code of 0 is shown as 分享成功.
        entry.onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        assertEquals("分享成功", toast())
    }

    @Test
    fun callTheEmployerOnlyAfterApplying() {
        logInAs("13800000001")
        val d = detail(1)
        // Before applying, the phone button shows a dialog instead of dialing. tv_know_one closes
        // it.
        d.findViewById<View>(R.id.tv_phone).performClick()
        waitUntil("the no-resume dialog") { d.findViewById<View>(R.id.tv_know_one)?.isShown == true }
        d.findViewById<View>(R.id.tv_know_one).performClick()
        frame()
        d.findViewById<View>(R.id.delivery_resume).performClick()
        waitUntil("applied") { d.findViewById<TextView>(R.id.delivery_resume).text == "已投递" }
        d.findViewById<View>(R.id.tv_phone).performClick()
        var dial: Intent? = null
        // The condition stores each try's next started intent in dial, so after the wait it holds
        // the dial intent with the employer's number.
        waitUntil("the dialer") { dial = shadowOf(d).nextStartedActivity; dial != null }
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        assertEquals("tel:0532-86001001", dial!!.dataString)
    }

    @Test
    fun workplaceOnTheMapAndRoutesInMapApps() {
        val d = detail(1)
        d.findViewById<View>(R.id.work_location).performClick()
        val go = d.next()
        // The map screen gets the coordinates as strings. lat here is "35.9630", but the route
        // URIs below carry 35.963, so the value is converted to a number before the URIs are
        // built.
        assertEquals("35.9630", go.getStringExtra("lat"))
        val m = open(MapLocationActivity::class.java, go)
        frame()
        assertTrue(screenText(m), screenText(m).contains("青岛市黄岛区长江中路188号"))   // the marker's info window
        val map = m.findViewById<MapView>(R.id.map).map
        waitUntil("the device fix on the map") { map.myLocation != null }
        // address is private. It is read by reflection and is expected to hold the street part of
        // the device's geocoded fix.
        waitUntil("the geocoder's address") { MapLocationActivity::class.java.getDeclaredField("address").apply { isAccessible = true }.get(m) == "长江中路216号" }
        // the map apps are installed
        val pm = shadowOf(context.packageManager)
        // Each map app gets an activity and an ACTION_VIEW filter for its scheme, so resolving
        // those URIs finds an app. Without them the route menu has nothing installed to hand off
        // to.
        for ((pkg, scheme) in listOf("com.autonavi.minimap" to "androidamap", "com.baidu.BaiduMap" to "baidumap")) {
            val c = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(c)
            pm.addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        }
        m.findViewById<View>(R.id.look_lines).performClick()
        m.viewWithText("高德地图").performClick()
        // The Amap intent targets its package, with lat= and lon= in the URI. The Baidu one uses
        // destination=latlng:.
        m.next().let { assertEquals("com.autonavi.minimap", it.`package`); assertTrue(it.dataString!!.contains("lat=35.963&lon=120.176")) }
        frame()
        m.findViewById<View>(R.id.look_lines).performClick()
        m.viewWithText("百度地图").performClick()
        m.next().let { assertEquals("com.baidu.BaiduMap", it.`package`); assertTrue(it.dataString!!.contains("destination=latlng:35.963,120.176")) }
    }

    @Test
    fun mapOfAWorkplaceWithAShortCityNameKeepsItsStreet() {
        // The name's city, 北京市, is shorter than the 青岛市黄岛区 case above. The address is still
        // expected to keep only the street and number.
        val go = Intent(context, MapLocationActivity::class.java).putExtra("lat", "39.9215").putExtra("lon", "116.4431").putExtra("name", "北京市朝阳区建国路88号")
        val m = open(MapLocationActivity::class.java, go)
        val address = MapLocationActivity::class.java.getDeclaredField("address").apply { isAccessible = true }
        waitUntil("the geocoder's address") { address.get(m) != "" }
        assertEquals("建国路88号", address.get(m))
    }

    @Test
    fun reportAJobWithAReasonAndPictures() {
        logInAs("13800000001")
        val d = detail(1)
        d.findViewById<View>(R.id.tv_report_company).performClick()
        val r = open(ReportCompanyActivity::class.java, d.next())
        val tags = r.findViewById<RecyclerView>(R.id.rv_report_tag)
        // The reasons load from the server. Five rows are expected before any tap.
        waitUntil("the reasons") { (tags.adapter?.itemCount ?: 0) == 5 }
        frame()
        // Submitting with no reason chosen is refused with a toast.
        r.findViewById<View>(R.id.commit_apply).performClick()
        assertEquals("请选择举报理由！", toast())
        // The reasons are single choice: tapping a second one leaves only that box checked.
        r.viewWithText("联系方式无效").performClick()
        r.viewWithText("虚假招聘信息").performClick()
        frame()
        assertEquals(listOf("虚假招聘信息"), tags.all().filterIsInstance<CheckBox>().filter { it.isChecked }.map { it.text.toString() })
        // the gallery's part: two compressed pictures
        r.findViewById<View>(R.id.img_url).performClick()
        val pick = r.next()
        // Two small temp files stand in for compressed gallery pictures. Only compressPath and
        // isCompressed are set on each LocalMedia.
        val media = (1..2).map { n ->
            val f = File.createTempFile("shot$n", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, n.toByte())); deleteOnExit() }
            LocalMedia().apply { compressPath = f.path; isCompressed = true }
        }
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        frame()
        val grid = r.findViewById<android.widget.GridView>(R.id.mgvJzWorkPic)
        // The grid shows the two pictures plus one placeholder, 2 + 1 = 3.
        assertEquals(3, grid.adapter.count)
        // the placeholder opens the gallery for the one picture left
        grid.getChildAt(2).findViewById<View>(R.id.img_url).performClick()
        // Two of the allowed pictures are taken, so the placeholder opens the gallery with a limit
        // of one more.
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum)
        r.findViewById<View>(R.id.commit_apply).performClick()
        // The report is accepted and the screen finishes. voucherImage1 holds the uploaded
        // addresses joined by commas, two of them under /files/.
        waitUntil("reported") { toast() == "举报成功，平台会尽快处理！" && r.isFinishing }
        val rep = StubServer.reports.last()
        assertEquals(1, rep.i("reportPostId"))
        assertEquals("虚假招聘信息", rep.s("reason"))
        assertEquals(2, rep.s("voucherImage1").split(",").count { it.contains("/files/") })
    }

    @Test
    fun companyProfileWithItsFullAndPartTimeJobs() {
        val d = detail(5)
        // Job 5's company row opens the company detail. Its name, size, nature and industry come
        // from the server, and the certification mark is visible.
        d.findViewById<View>(R.id.ll_company_info).performClick()
        val b = open(BusinessDetailActivity::class.java, d.next())
        waitUntil("the company") { b.findViewById<TextView>(R.id.tv_company_name).text == "青岛海景餐饮管理有限公司" }
        listOf(R.id.company_people_number to "50-99人", R.id.company_nature to "民营企业", R.id.company_managementName to "餐饮")
            .forEach { (id, t) -> assertEquals(t, b.findViewById<TextView>(id).text.toString()) }
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.tv_certification).visibility)
        // The jobs tab shows the company's full-time list first, with one job. rb_work_time swaps
        // in the part-time list of three.
        b.findViewById<View>(R.id.ll_top_invite_info).performClick()
        val list = b.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val jobs = { (list.adapter as BaseQuickAdapter<PositionListData, *>).data.map { it.workName } }
        assertEquals(listOf("厨师"), jobs())
        b.findViewById<View>(R.id.rb_work_time).performClick()
        assertEquals(listOf("服务员", "促销员", "收银员"), jobs())
        frame()
        // Row 1 of the part-time list is 促销员. Tapping it starts the detail of job 8.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(8, b.next().getIntExtra("id", 0))
    }
}
