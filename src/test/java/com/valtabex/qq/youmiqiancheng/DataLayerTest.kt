package com.valtabex.qq.youmiqiancheng

import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.SearchActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.StubServer

/** One WorkListViewModel call (the home job list) through the real client to the server stand-in. */
class DataLayerTest : AppTest() {

    @Test
    fun homeJobListComesBackParsedToItsCallback() {
        open(SearchActivity::class.java)
        var page: PageEntity<PositionListData>? = null
        WorkListViewModel().getFirstPagePositionList("黄岛区", 1 /* 热门 */, 0, 0, "", "", "", "", "", "120.161725", "35.964749", 1) { page = it }
        waitUntil("the first page") { page != null }

        val hot = StubServer.jobs.filter { it.get("hot")?.asBoolean == true }.map { it.get("id").asInt }
        assertTrue(page!!.list.isNotEmpty())
        assertTrue(page!!.list.all { it.id in hot })
        assertEquals(1, page!!.pageNo)
    }
}
