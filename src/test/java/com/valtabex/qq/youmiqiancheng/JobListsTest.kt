/*
 * Robolectric tests of the job lists opened from the home and nearby tabs: famous companies,
 * weekly pay and entry rewards, campus jobs, nearby hot jobs, featured and quick-start lists, the
 * nearby tab, the part-time zone and the latest jobs. Each test starts from home() or nearTab(),
 * taps an entry with tap(), and then drives the area, industry and filter popups with pick().
 * After each change, waitIds waits for the list to settle on an exact id order. openRow taps a row
 * and returns the detail intent it started. The helpers find popup views by id and text, so each
 * one works on whatever popup is open in the given activity.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.*
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstSchoolInviteFragment
import com.valtabex.qq.youmiqiancheng.ui.fragments.NearFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import server.obj

/** Jobs 12-19: the job lists opened from the home and nearby tabs, their area/industry/filter popups and paging. */
@Config(qualifiers = "w360dp-h640dp")
class JobListsTest : AppTest() {

    @Test
    fun job12_famousCompaniesByAreaIndustryKeywordAndFilter() {
        // The 名企 entry shows the jobs of two companies. Choosing 崂山区 leaves 7 and 10, and the 销售代表
        // industry leaves only 10.
        val a = tap(home(), R.id.ll_mqzz, FamousCompanyActivity::class.java)
        val rv = R.id.recyclerView_hot
        waitIds(a, rv, 1, 2, 7, 9, 10) // the jobs of the two 名企
        assertTrue(screenText(a).contains("入职奖：500"))
        area(a, R.id.cbWorkArea, "崂山区")
        waitIds(a, rv, 7, 10)
        industry(a, R.id.cbIndustryClassify, "销售客服", "销售代表")
        waitIds(a, rv, 10)
        // The keyword is typed and submitted with the search action. 测试 matches nothing, while 销售
        // brings job 10 back.
        a.findViewById<TextView>(R.id.edt_search_content).apply { text = "测试"; onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        waitIds(a, rv)
        a.findViewById<TextView>(R.id.edt_search_content).apply { text = "销售"; onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        waitIds(a, rv, 10)
        // 兼职 empties the list. 全职 with 五险一金 gives 10 again, and its row opens detail id 10.
        filter(a, R.id.cbFilter, "兼职")
        waitIds(a, rv)
        filter(a, R.id.cbFilter, "全职", "五险一金")
        waitIds(a, rv, 10)
        assertEquals(10, openRow(a, rv, 10).getIntExtra("id", 0))
    }

    @Test
    fun job13_weeklyPayAndEntryRewardListsWithTheirRules() {
        val main = home()
        val week = tap(main, R.id.ll_zxj, WeekRewardActivity::class.java)
        assertTrue(screenText(week).contains("周薪记"))
        waitIds(week, R.id.recyclerView_hot, 2, 4)
        // The rules button shows the server's config text, so firstConfigEntity has to be loaded
        // first.
        waitUntil("config") { week.firstConfigEntity != null }
        val rules = tap(week, R.id.common_bar_confirm_icon, RichTextActivity::class.java)
        assertTrue(screenText(rules), screenText(rules).contains("周薪记规则") && screenText(rules).contains("按周结算工资"))
        industry(week, R.id.cbIndustryClassify, "物流仓储", "快递员")
        waitIds(week, R.id.recyclerView_hot, 4)
        // Rows opened from the weekly-pay list pass type 4 to the detail. Entry-reward rows pass
        // 3.
        openRow(week, R.id.recyclerView_hot, 4).let { assertEquals(4, it.getIntExtra("id", 0)); assertEquals(4, it.getIntExtra("type", 0)) }

        val reward = tap(main, R.id.ll_yjrz, WeekRewardActivity::class.java)
        waitIds(reward, R.id.recyclerView_hot, 1, 9)
        assertTrue(screenText(reward).contains("入职奖：300"))
        assertEquals(3, openRow(reward, R.id.recyclerView_hot, 9).getIntExtra("type", 0))
        waitUntil("config") { reward.firstConfigEntity != null }
        assertTrue(screenText(tap(reward, R.id.common_bar_confirm_icon, RichTextActivity::class.java)).contains("入职奖励规则"))
        area(reward, R.id.cbWorkArea, "崂山区")
        waitIds(reward, R.id.recyclerView_hot)
        // a province picked again opens on its first city (青岛市): a district of it, the city not tapped
        reward.findViewById<CompoundButton>(R.id.cbWorkArea).performClick()
        // The district list's adapter is replaced when a province is picked. Waiting until it is
        // no longer the same object (!==) shows the popup has rebuilt it for 山东省.
        fun districts() = reward.findViewById<RecyclerView>(R.id.rv_area_classify).adapter
        waitUntil("the districts") { districts() != null }
        val shown = districts()
        pick(reward, R.id.rv_province_classify, "山东省")
        waitUntil("山东省's districts") { districts() !== shown }
        pick(reward, R.id.rv_area_classify, "黄岛区")
        // searchArea joins the province, city and district codes with commas: 370000, 370200 and
        // then 370211 for 黄岛区.
        assertEquals("370000,370200,370211", reward.searchArea)
    }

    @Test
    fun job14_campusTabsAndCareerTalkPage() {
        // A campus internship (school 1) in area 370211 is added, so the 实习就业 tab in 黄岛区 shows
        // exactly job 13.
        StubServer.jobs += StubServer.fill("jobs", obj("id" to 13, "companyId" to 1, "title" to "海纳电子储备干部实习", "workName" to "储备干部",
            "workType" to "实习", "school" to 1, "areaId" to 370211, "createTime" to "2024-03-12 08:00:00"))
        val a = tap(home(), R.id.ll_xyzp, SchoolInviteActivity::class.java)
        // Each tab's page is a FirstSchoolInviteFragment found by its "type" argument. The wait
        // covers pages created lazily when their tab is first selected.
        fun list(type: Int): RecyclerView {
            waitUntil("tab $type") { a.supportFragmentManager.fragments.any { it.arguments?.getInt("type") == type && it.view != null } }
            val f = a.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == type } as FirstSchoolInviteFragment
            return f.requireView().findViewById(R.id.recyclerView_school)
        }
        // The SlidingTabLayout's first child holds the tab views. Child 1 is 假期兼职 and child 2 is
        // the talks.
        val tabs = (a.findViewById<SlidingTabLayout>(R.id.tabLayout_school).getChildAt(0) as ViewGroup)
        // 实习就业 in the user's district 黄岛区 (the other internship is in 崂山区; the holiday job is 假期兼职's)
        val intern = list(1)
        waitIds(intern, 13)
        tabs.getChildAt(1).performClick(); idle()
        val holiday = list(2)
        waitIds(holiday, 8)
        assertEquals(8, openRow(a, holiday, 8).getIntExtra("id", 0))

        tabs.getChildAt(2).performClick(); idle()
        val talks = list(3)
        waitUntil("the talks") { (talks.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        // The short idle lets the talk rows be laid out, so the view holder at position 0 exists.
        idle(100)
        val row = talks.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).containsAll(listOf("青岛智联科技有限公司", "2024-04-10 14:00", "青岛大学浮山校区学术报告厅")))
        row.performClick()
        val talk = open(TeachInActivity::class.java, shadowOf(a).nextStartedActivity)
        val text = screenText(talk)
        assertTrue(text, listOf("宣讲会", "青岛智联科技有限公司", "2024-04-10 14:00", "青岛大学浮山校区学术报告厅", "招聘岗位：软件测试").all { text.contains(it) })
    }

    @Test
    fun job15_nearbyHotJobsByAreaIndustryAndFilter() {
        val a = tap(home(), R.id.dv_near_hot, NearHotWorkActivity::class.java)
        val rv = R.id.recyclerView_hot
        // The area box starts on the located district. 全青岛 widens the list to 1, 2 and 10, and
        // then the filter with 1-3年 and the 质检员 industry narrow it to 2.
        assertEquals("黄岛区", a.findViewById<TextView>(R.id.cb_work_area).text.toString())
        waitIds(a, rv, 1, 2) // hot jobs in 黄岛区, nearest first
        a.findViewById<CompoundButton>(R.id.cb_work_area).performClick()
        pick(a, R.id.rv_select, "全青岛")
        waitIds(a, rv, 1, 2, 10)
        assertEquals("全青岛", a.findViewById<TextView>(R.id.cb_work_area).text.toString())
        filter(a, R.id.cb_filter, "全职", "五险一金", years = "1-3年")
        waitIds(a, rv, 2, 10)
        industry(a, R.id.cb_industry_classify, "生产制造", "质检员")
        waitIds(a, rv, 2)
        assertEquals(2, openRow(a, rv, 2).getIntExtra("id", 0))
    }

    @Test
    fun job16_featuredAndQuickStartLists() {
        val main = home()
        val featured = tap(main, R.id.iv_recommend, ChoicenessPositionActivity::class.java)
        assertTrue(screenText(featured).contains("精选推荐"))
        waitIds(featured, R.id.recyclerView_hot, 9, 1)
        assertEquals(1, openRow(featured, R.id.recyclerView_hot, 1).getIntExtra("id", 0))

        // The quick-start list uses the same activity as featured. 市南区 has none of its jobs, and
        // going back to 黄岛区 restores 9, 12 and 1.
        val quick = tap(main, R.id.iv_quickly_position, ChoicenessPositionActivity::class.java)
        assertTrue(screenText(quick).contains("入职快"))
        val rv = R.id.recyclerView_hot
        waitIds(quick, rv, 9, 12, 1)
        area(quick, R.id.cbWorkArea, "市南区")
        waitIds(quick, rv)
        area(quick, R.id.cbWorkArea, "黄岛区")
        waitIds(quick, rv, 9, 12, 1)
        // 兼职 leaves job 12, and the 收银员 industry keeps it.
        filter(quick, R.id.cbFilter, "兼职")
        waitIds(quick, rv, 12)
        industry(quick, R.id.cbIndustryClassify, "餐饮服务", "收银员")
        waitIds(quick, rv, 12)
        assertEquals(12, openRow(quick, rv, 12).getIntExtra("id", 0))
    }

    @Test
    fun job17_nearbyTabByDistanceDistrictRefreshAndLoadMore() {
        val main = home()
        nearTab(main)
        val near = main.supportFragmentManager.fragments.first { it is NearFragment }.requireView()
        val rv = near.findViewById<RecyclerView>(R.id.recyclerView)
        // Page 1 is ordered by distance. scrollToEnd reaches the load-more footer, and page 2 adds
        // job 3.
        waitUntil("page 1 by distance") { jobs(rv).map { it.id }.take(5) == listOf(9, 12, 1, 2, 8) }
        scrollToEnd(rv)
        waitUntil("page 2") { jobs(rv).map { it.id } == listOf(9, 12, 1, 2, 8, 3) }

        near.findViewById<CompoundButton>(R.id.cb_all_city).performClick()
        pick(main, R.id.rv_select, "市南区")
        // The comparison is sorted, so only which jobs 市南区 holds is checked, not their distance
        // order.
        waitUntil("市南区 jobs") { jobs(rv).map { it.id }.sorted() == listOf(5, 6) }
        assertEquals("市南区", near.findViewById<TextView>(R.id.cb_all_city).text.toString())
        idle(100)
        val rows = (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") }
        // The shown rows have to carry the part-time settlement and term, the negotiable salary
        // and the welfare tags.
        assertTrue(rows.toString(), rows.any { it.contains("服务员") && it.contains("周结  |  长期") })
        assertTrue(rows.toString(), rows.any { it.contains("厨师") && it.contains("面议") && it.contains("包吃包住") && it.contains("带薪年假") })

        // A new part-time job with coordinates in 370202 (市南区) is added. onRefresh stands in for
        // the pull, and the job must then appear and open its detail.
        StubServer.jobs += StubServer.fill("jobs", obj("id" to 13, "companyId" to 3, "title" to "海景餐厅传菜员", "workName" to "传菜员",
            "workType" to "兼职", "areaId" to 370202, "latitude" to "36.0661", "longitude" to "120.3829", "createTime" to "2024-03-12 08:00:00"))
        (main.supportFragmentManager.fragments.first { it is NearFragment } as NearFragment).onRefresh() // the pull
        waitUntil("the new job after the pull") { jobs(rv).map { it.id }.sorted() == listOf(5, 6, 13) }
        assertEquals(13, openRow(main, rv, 13).getIntExtra("id", 0))
    }

    @Test
    fun job17_aPullWhileTheNextPageIsOnItsWayShowsOnlyTheNewList() {
        val main = nearTab()
        val near = main.supportFragmentManager.fragments.first { it is NearFragment } as NearFragment
        val rv = near.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("page 1 by distance") { jobs(rv).map { it.id } == listOf(9, 12, 1, 2, 8) }
        // The same race as on the home page. Page 2 is requested under slowServer, and the refresh
        // then starts before the screen has taken page 2's answer.
        slowServer { scrollToEnd(rv) } // the list asks for page 2
        answersWaiting() // page 2 is back, but the user pulls before the screen takes it
        slowServer {
            near.onRefresh()
            idle()
            assertEquals(listOf<Int>(), jobs(rv).map { it.id }) // not page 2 of the list the pull dropped
        }
        waitUntil("the new page 1") { jobs(rv).map { it.id } == listOf(9, 12, 1, 2, 8) }
    }

    @Test
    fun job18_partTimeZoneByTermAndSettlement() {
        val a = tap(nearTab(), R.id.iv_jz_area, PartWorkAreaActivity::class.java)
        val rv = R.id.recyclerView
        // The zone lists part-time jobs nearest first. 长期 leaves 12, and adding 日结 leaves none.
        waitIds(a, rv, 12, 8, 3) // 兼职 in 青岛市黄岛区, nearest first
        a.findViewById<CompoundButton>(R.id.cb_part_validity).performClick()
        pick(a, R.id.rv_select, "长期")
        waitIds(a, rv, 12)
        assertEquals("长期", a.findViewById<TextView>(R.id.cb_part_validity).text.toString())
        a.findViewById<CompoundButton>(R.id.cb_settlement_type).performClick()
        pick(a, R.id.rv_select, "日结")
        waitIds(a, rv)
        a.findViewById<CompoundButton>(R.id.cb_part_validity).performClick()
        // Clearing the term to 不限 while 日结 still applies gives 8 and 3. Job 12 drops out because
        // it is 长期 but not 日结. These rows open the detail with type 2.
        pick(a, R.id.rv_select, "不限")
        waitIds(a, rv, 8, 3)
        openRow(a, rv, 3).let { assertEquals(3, it.getIntExtra("id", 0)); assertEquals(2, it.getIntExtra("type", 0)) }
    }

    @Test
    fun job19_latestJobsNewestFirstWithPaging() {
        val a = tap(nearTab(), R.id.iv_latest_position, LatestPositionActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerLatest)
        // Latest jobs come newest first. The publish time is shown with a 发布 suffix.
        waitIds(rv, 12, 1, 3, 2, 8)
        assertTrue(screenText(a).contains("2024-03-11 08:00:00发布"))
        scrollToEnd(rv)
        waitUntil("page 2") { jobs(rv).map { it.id } == listOf(12, 1, 3, 2, 8, 9) }
        // Page 2 adds one job, 9. After it the load-more state is End, so no further page is asked
        // for.
        assertEquals(LoadMoreStatus.End, (rv.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreStatus)
        assertEquals(9, openRow(a, R.id.recyclerLatest, 9).getIntExtra("id", 0))
    }

    // ---- the user's steps ----

    /** The home tab after the user allowed location: the city, industries, filter options and districts are loaded. */
    fun home(): MainActivity {
        // Every permission asked for on create is granted. Then the test waits for all four
        // start-up loads, because the popups in these tests read the city, the filter options, the
        // industries and the regions from App.
        val main = open(MainActivity::class.java)
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle(2000)
        waitUntil("start-up data") { App.CITY_NAME == "黄岛区" && App.filterCondition != null && App.industryFirstLevel != null && App.regionEntity != null }
        return main
    }

    /** Taps the 附近 tab. */
    fun nearTab(main: MainActivity = home()): MainActivity = main.also {
        // The CommonTabLayout is found by walking the whole view tree from the root. Its first
        // child holds the tab views, and index 1 is the 附近 tab.
        val tabs = main.findViewById<View>(R.id.content_layout).rootView.let(::all).filterIsInstance<CommonTabLayout>().single()
        ((tabs.getChildAt(0)) as ViewGroup).getChildAt(1).performClick(); idle()
    }

    /**
     * The tree is flattened depth first: each view comes before its children.
     */
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * The tap must start cls. The started intent is then opened as that activity and returned.
     */
    fun <T : Activity> tap(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<View>(id).performClick()
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return open(cls, next)
    }

    /** 工作区域: province 山东省, city 青岛市, then [district]. */
    fun area(a: Activity, box: Int, district: String) {
        a.findViewById<CompoundButton>(box).performClick()
        pick(a, R.id.rv_province_classify, "山东省")
        pick(a, R.id.rv_city_classify, "青岛市")
        pick(a, R.id.rv_area_classify, district)
    }

    /**
     * A two-level choice: the first-level group, then the second-level job name inside it.
     */
    fun industry(a: Activity, box: Int, first: String, second: String) {
        a.findViewById<CompoundButton>(box).performClick()
        pick(a, R.id.rv_select_first_classify, first)
        pick(a, R.id.rv_select_second_classify, second)
    }

    /** 筛选: 重新设置, then the 职位类型 [type], the 福利 [welfare], 工作年限 [years], 确定. */
    fun filter(a: Activity, box: Int, type: String, vararg welfare: String, years: String? = null) {
        a.findViewById<CompoundButton>(box).performClick()
        pick(a, R.id.again_set, "重新设置")
        pick(a, R.id.position_type, type)
        welfare.forEach { pick(a, R.id.social_benefits, it) }
        years?.let { pick(a, R.id.work_years, it) }
        pick(a, R.id.confirm, "确定")
    }

    /** Taps what shows [text] inside the view [within] of the screen (a popup's list or button), once it shows. */
    fun pick(a: Activity, within: Int, text: String) {
        var hit: View? = null
        // idle(20) advances the looper on every try. findViewById can return null until the popup
        // has been built, which counts as not yet shown.
        waitUntil("'$text' to tap") { idle(20); hit = a.findViewById<View>(within)?.let { find(it, text) }; hit != null }
        var v = hit!!
        // The climb stops at the first view with a listener, a CompoundButton, or a list row (a
        // child of the RecyclerView), so popup buttons, check boxes and rows are each clicked at
        // the right level.
        while (!v.hasOnClickListeners() && v !is CompoundButton && v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        idle(400) // a popup that closes slides out first
    }

    /**
     * The search goes depth first and returns the first view that is shown with exactly this text.
     * isShown also requires every ancestor to be visible.
     */
    fun find(v: View, text: String): View? = when {
        v is TextView && v.isShown && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    fun jobs(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<PositionListData, *>).data

    fun waitIds(a: Activity, rv: Int, vararg ids: Int) = waitIds(a.findViewById(rv), *ids)

    /** Waits until the list has loaded (its spinner stopped) with the jobs [ids]. */
    fun waitIds(rv: RecyclerView, vararg ids: Int) = waitUntil("rows ${ids.toList()}") {
        // The spinner check applies only when the list sits directly in a SwipeRefreshLayout.
        // Otherwise it passes. With no ids given, the list must be empty.
        idle(50)
        (rv.parent as? SwipeRefreshLayout)?.isRefreshing != true && jobs(rv).map { it.id } == ids.toList()
    }

    fun scrollToEnd(rv: RecyclerView) {
        // The first idle lets layout finish, so itemCount is current. The last position is the
        // load-more footer when there is one, and the second idle lets its page request go out.
        idle(100)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle(100)
    }

    /** Taps the row of job [id]; returns the screen it starts. */
    fun openRow(a: Activity, rv: Int, id: Int): Intent = openRow(a, a.findViewById(rv), id)

    fun openRow(a: Activity, rv: RecyclerView, id: Int): Intent {
        // The id must be in the list. The row is scrolled into view first, because
        // findViewHolderForAdapterPosition only finds rows that are laid out.
        val at = jobs(rv).indexOfFirst { it.id == id }
        rv.scrollToPosition(at)
        idle(100)
        rv.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        // A tapped row must start PositionDetailActivity. The intent is returned so the caller can
        // check the id and type extras.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PositionDetailActivity::class.java.name, next.component!!.className)
        return next
    }
}
