/*
 * Tests the search screen and the position detail screen against the stub server's seeded jobs and
 * companies. @Config fixes the screen size Robolectric gives these activities, and the @Before
 * sets the app's location to 青岛市 黄岛区 for every test. The search test waits for the unfiltered
 * list, fires a keyword search, and checks the job rows. It then switches to company results and
 * checks those rows. Each row tap is checked only through the intent it starts. The detail test
 * opens three jobs to cover the full-time, part-time and weekly-pay layouts.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.view.ImagePreviewActivity
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.BusinessDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SearchActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer

/** Jobs 11 and 20: search jobs and companies, a job's detail. */
@Config(qualifiers = "w360dp-h640dp")
class SearchAndDetailJobsTest : AppTest() {

    /**
     * Runs before each test, so every test starts from the same location.
     */
    @Before
    fun inHuangdao() {
        App.LOCATION_CITY = "青岛市"
        App.LOCATION_CITY_NAME = "黄岛区"
    }

    @Test
    fun searchJobsAndCompaniesByKeyword() {
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.first_search).performClick()
        val search = open(SearchActivity::class.java, main.nextStarted())
        val jobs = search.findViewById<RecyclerView>(R.id.recyclerView_position)
        // Waiting for the first load keeps the filtered check below from matching rows of the
        // initial list.
        waitUntil("the unfiltered list") { rowCount(jobs) == 5 }

        val box = search.findViewById<EditText>(R.id.edt_search_content)
        box.setText("海纳")
        // The search is fired through the editor action, as the keyboard's search key would send
        // it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the 海纳 jobs") { names(jobs) == listOf("普工", "质检员") }
        // The row's text is also the assertion message, so a failure shows everything the row
        // displayed.
        val row = texts(jobs.getChildAt(0))
        listOf("普工", "5000-7000元/月", "海纳电子招聘普工", "五险一金", "包吃包住").forEach { assertTrue("$row", row.contains(it)) }
        jobs.getChildAt(0).performClick()
        // Only the intent is checked: the class and the job id extra. The detail screen is not
        // opened here.
        shadowOf(search).nextStartedActivity.let {
            assertEquals(PositionDetailActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("id", 0))
        }

        // The company results use the keyword already in the box; one company, with 2 open
        // positions, matches 海纳.
        search.findViewById<View>(R.id.ll_company).performClick()
        val companies = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the 海纳 companies") { rowCount(companies) == 1 }
        val company = texts(companies.getChildAt(0))
        listOf("青岛海纳电子有限公司", "2个在招职位", "青岛市黄岛区长江中路188号", "500-999人", "民营企业", "电子制造").forEach { assertTrue("$company", company.contains(it)) }
        companies.getChildAt(0).performClick()
        shadowOf(search).nextStartedActivity.let {
            assertEquals(BusinessDetailActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("id", 0))
        }
    }

    @Test
    fun jobDetailShowsFullTimeAndPartTimeJobsWithRulesAndImages() {
        // openDetail returns only once the title and the config entity are both loaded.
        val d = openDetail(1)
        fun text(id: Int) = d.findViewById<TextView>(id).text.toString()
        assertEquals("普工", text(R.id.tv_small_position))
        assertEquals("5000-7000元/月", text(R.id.tv_work_salary))
        assertEquals("招30人  |  不限  |  不限", text(R.id.tv_require))
        assertEquals(listOf("五险一金", "包吃包住"), rowData(d.findViewById(R.id.rv_detail_tag)))
        assertEquals("青岛市黄岛区长江中路188号", text(R.id.tv_company_address))
        assertEquals("500-999人  |  民营企业  |  电子制造", text(R.id.tv_company_rank))
        assertTrue(text(R.id.tv_company_intro).startsWith("海纳电子专注"))

        val body = d.findViewById<TextView>(R.id.tv_responsibility)
        // The duty text starts collapsed at 3 lines. Show-all raises the limit and reveals
        // hide-all, and hide-all puts it back to 3.
        assertEquals(3, body.maxLines)
        d.findViewById<View>(R.id.tv_show_all).performClick()
        assertTrue(body.maxLines > 5)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_hide_all).visibility)
        d.findViewById<View>(R.id.tv_hide_all).performClick()
        assertEquals(3, body.maxLines)

        assertEquals("出勤30天奖 500元", text(R.id.tv_detail_day_reward))
        // The reward row opens RichTextActivity with the reward rules as its title and content
        // extras.
        d.findViewById<View>(R.id.tv_detail_day_reward).performClick()
        shadowOf(d).nextStartedActivity.let {
            assertEquals(RichTextActivity::class.java.name, it.component!!.className)
            assertEquals("入职奖励规则", it.getStringExtra("title"))
            assertTrue(it.getStringExtra("content")!!.contains("有奖入职"))
        }
        val banner = d.findViewById<Banner>(R.id.banner)
        // Tapping banner page 1 opens the preview with the full image list and index 1, not just
        // the tapped image.
        tapBanner(banner, 1)
        shadowOf(d).nextStartedActivity.let {
            assertEquals(ImagePreviewActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("co1_a.png", "co1_b.png").map { "http://127.0.0.1:$port/files/$it" }, it.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES))
            assertEquals(1, it.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, 0))
        }

        // Job 3 is part-time: its require line shows 短期 and 日结, and the full-time block is hidden.
        val part = openDetail(3)
        assertEquals("招10人  |  短期  |  日结", part.findViewById<TextView>(R.id.tv_require).text.toString())
        assertEquals("任意", part.findViewById<TextView>(R.id.tv_work_time_part_work).text.toString())
        assertEquals(View.GONE, part.findViewById<View>(R.id.ll_full_work).visibility)

        val weekly = openDetail(2)
        // Job 2 shows the weekly-pay row, which opens the weekly-pay rules.
        weekly.findViewById<View>(R.id.rl_week_salary).let { assertEquals(View.VISIBLE, it.visibility); it.performClick() }
        assertEquals("周薪记规则", shadowOf(weekly).nextStartedActivity.getStringExtra("title"))
    }

    /**
     * Waits until the shown title matches the job's stored title and firstConfigEntity is set.
     * Without both, the rule rows could be checked before their data arrives.
     */
    private fun openDetail(id: Int): PositionDetailActivity {
        val d = open(PositionDetailActivity::class.java, Intent(context, PositionDetailActivity::class.java).putExtra("id", id))
        val title = StubServer.jobs.first { it.get("id").asInt == id }.get("title").asString
        waitUntil("job $id and the rules") { d.findViewById<TextView>(R.id.tv_position_name).text.toString() == title && d.firstConfigEntity != null }
        return d
    }
}
