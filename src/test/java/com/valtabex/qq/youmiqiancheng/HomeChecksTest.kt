/*
 * Checks the home screen branches: tabs refused while logged out, the privacy prompt, denied
 * location, relocating in the city picker, search without a keyword, and a job detail missing
 * salary and company data. Tests set App's static city fields or system properties directly before
 * opening a screen, and clear the properties in finally blocks.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SearchActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SelectCityActivity
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.StubServer
import server.obj

/** The checks and branches jobs 0, 1, 9, 11 and 20 rest on. */
@Config(qualifiers = "w360dp-h640dp")
class HomeChecksTest : AppTest() {

    @Test
    fun messageAndMineTabsAreRefusedWhileLoggedOut() {
        val main = open(MainActivity::class.java)
        val tabs = main.window.decorView.all().filterIsInstance<CommonTabLayout>().single()
        // Clicks the i-th tab view in the tab layout's first child, the row of tab views.
        fun tab(i: Int) = (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        val home = main.supportFragmentManager.fragments.filterIsInstance<FirstPageFragment>().single()
        tab(2)
        // While logged out, taps on tabs 2 and 3 leave the current tab at 0 and the home fragment
        // visible, while tab 1 is allowed.
        assertEquals(0, tabs.currentTab)
        tab(3)
        assertEquals(0, tabs.currentTab)
        assertFalse(home.isHidden)
        tab(1)
        assertEquals(1, tabs.currentTab)

        logInAs("13800000001")
        tab(3)
        // Once logged in, the same tap on tab 3 switches to it.
        assertEquals(3, tabs.currentTab)
    }

    @Test
    fun privacyPromptDisagreeClosesTheAppAgreeKeepsIt() {
        val first = open(MainActivity::class.java)
        // Lets the prompt appear before its buttons are tapped.
        idle(1000)
        first.tap("不同意")
        // Refusing finishes the activity; a second MainActivity gets the prompt again, and
        // agreeing keeps it open and removes the prompt.
        assertTrue(first.isFinishing)

        val second = open(MainActivity::class.java)
        idle(1000)
        second.tap("同意")
        idle(500)
        assertFalse(second.isFinishing)
        assertFalse(second.shown("同意"))
    }

    @Test
    fun deniedLocationOpensTheSettingsWithAToastAndTheListStillLoads() {
        // With the city cleared, the list must still load without a location.
        App.CITY_NAME = ""
        val main = openMain(grant = false)
        val settings = main.nextStarted()
        // With the permission denied, the app opens its own details page in the system settings,
        // with data package: plus its name, and shows the toast.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + main.packageName, settings.dataString)
        assertEquals("定位权限被禁止，相关地图功能将无法使用,请去系统设置里面开启位置或定位权限！", ShadowToast.getTextOfLatestToast())
        waitUntil("the hot jobs of every place") { names(main.homePages()[0].list) == listOf("普工", "质检员", "销售代表") }
    }

    @Test
    fun relocatingAndTakingTheCurrentCity() {
        App.LOCATION_CITY_NAME = "黄岛区"
        val city = open(SelectCityActivity::class.java)
        val current = city.findViewById<TextView>(R.id.tv_current_city)
        assertEquals("黄岛区", current.text.toString())
        // Coordinates for the relocate tap, cleared in the finally so later tests get the default
        // point.
        System.setProperty("amap.lat", "36.3074")
        System.setProperty("amap.lon", "120.3963")
        try {
            city.findViewById<View>(R.id.tv_again_location).performClick()
            idle()
        } finally {
            System.clearProperty("amap.lat")
            System.clearProperty("amap.lon")
        }
        assertEquals("城阳区", current.text.toString())
        assertEquals("36.3074", App.current_Lat)
        current.performClick()
        assertEquals("城阳区", App.CITY_NAME)
        // Taking the current city sets App.CITY_NAME, sets result code 131 and finishes the
        // picker.
        assertEquals(131, shadowOf(city).resultCode)
        assertTrue(city.isFinishing)
    }

    @Test
    fun searchWithoutKeywordAsksForOneAndClearingTheBoxReloads() {
        App.LOCATION_CITY = "青岛市"
        App.LOCATION_CITY_NAME = "黄岛区"
        val search = open(SearchActivity::class.java)
        val jobs = search.findViewById<RecyclerView>(R.id.recyclerView_position)
        val box = search.findViewById<EditText>(R.id.edt_search_content)
        // A search action with an empty box only shows the toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        box.setText("客服")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the 客服 jobs") { names(jobs) == listOf("客服专员") }
        // Emptying the box reloads the whole list of 5 rows without a new search action.
        box.setText("")
        waitUntil("the whole list again") { rowCount(jobs) == 5 }
    }

    @Test
    fun detailShowsNegotiableSalaryAndAnIncompleteCompany() {
        // Adds job 14 for company 99 with no salary fields given.
        StubServer.jobs += StubServer.fill("jobs", obj("id" to 14, "companyId" to 99, "title" to "个人招保洁", "workName" to "保洁", "workType" to "全职", "faceMethod" to 1))
        val d = open(PositionDetailActivity::class.java, Intent(context, PositionDetailActivity::class.java).putExtra("id", 14))
        waitUntil("the detail") { d.findViewById<TextView>(R.id.tv_position_name).text.toString() == "个人招保洁" }
        // With no salary given the screen shows 面议, each company field shows 暂未完善, and the arrow
        // row is hidden.
        assertEquals("面议", d.findViewById<TextView>(R.id.tv_work_salary).text.toString())
        listOf(R.id.tv_company_address, R.id.tv_company_intro, R.id.tv_company_rank).forEach {
            assertEquals("暂未完善", d.findViewById<TextView>(it).text.toString())
        }
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_show_jiantou).visibility)
    }
}
