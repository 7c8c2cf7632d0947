/*
 * Robolectric tests of three edge cases on list screens: an empty search keyword, the rules text
 * when StubServer has no config, and the featured list reloading for a new district when a
 * location-success event is posted. ids() reads the job ids of a BaseQuickAdapter list in row
 * order.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.ChoicenessPositionActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.FamousCompanyActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.WeekRewardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** The checks and branches jobs 12-19 rest on. */
class JobListChecksTest : AppTest() {

    @Suppress("UNCHECKED_CAST")
    private fun ids(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<PositionListData, *>).data.map { it.id }

    @Test
    fun famousCompanies_emptyKeywordIsRefusedAndTheListStays() {
        val a = open(FamousCompanyActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView_hot)
        waitUntil("the list") { ids(rv) == listOf(1, 2, 7, 9, 10) }
        // An empty keyword plus the keyboard's search action must show the 请输入搜索内容 toast and leave
        // the five rows untouched, so no new search was run.
        a.findViewById<TextView>(R.id.edt_search_content).apply { text = ""; onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idle()
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 2, 7, 9, 10), ids(rv))
    }

    @Test
    fun weeklyPay_rulesShowTheBuiltInTextWhenTheConfigIsMissing() {
        // With the "config" seed removed the server has no rules entry. The rules screen must fall
        // back to text built into the app, which contains 周薪记说明.
        StubServer.seed.remove("config")
        // Type 4 with the title 周薪记 gives the weekly-pay list of jobs 2 and 4.
        val a = open(WeekRewardActivity::class.java, Intent(context, WeekRewardActivity::class.java).putExtra("title", "周薪记").putExtra("type", 4))
        waitUntil("the list") { ids(a.findViewById(R.id.recyclerView_hot)) == listOf(2, 4) }
        a.findViewById<android.view.View>(R.id.common_bar_confirm_icon).performClick()
        val rules = open(RichTextActivity::class.java, shadowOf(a).nextStartedActivity)
        val text = screenText(rules)
        assertTrue(text, text.contains("周薪记说明") && text.contains("1.什么是有周薪记？"))
    }

    @Test
    fun featured_reloadsForTheNewDistrictOnLocationSuccess() {
        // Marking job 10 as selected adds it to the featured set, which then holds 9, 1 and 10
        // across all districts.
        StubServer.jobs.first { it.get("id").asInt == 10 }.addProperty("selected", true)
        val a = open(ChoicenessPositionActivity::class.java, Intent(context, ChoicenessPositionActivity::class.java).putExtra("whichType", 1))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView_hot)
        waitUntil("the featured jobs of every district") { ids(rv) == listOf(9, 1, 10) }
        // App.CITY_NAME is swapped for 崂山区 and put back afterwards. The LOCATION_SUCCESS event
        // makes the open screen reload for the new value, leaving only job 10.
        val city = App.CITY_NAME
        App.CITY_NAME = "崂山区"
        postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
        waitUntil("those in 崂山区") { ids(rv) == listOf(10) }
        App.CITY_NAME = city
    }
}
