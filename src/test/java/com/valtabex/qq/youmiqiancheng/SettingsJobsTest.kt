/*
 * Covers the system settings screen, reached from the Mine tab: cache size and clearing, the about
 * page, the three agreement pages, and a cancelled account deletion. The junk file is 5 shl 20 =
 * 5,242,880 bytes, so the size label reads 5 MB. The regex also allows a small excess from other
 * cache files, such as "5.03MB". Each agreement check joins the started screen's path extra with
 * its title into one string, so a mismatch shows both values. The closing check of 7 users
 * confirms that cancelling deleted no account.
 */
package com.valtabex.qq.youmiqiancheng

import android.widget.TextView
import com.valtabex.android.common.base.WebActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.AboutUsActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SystemSetActivity
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingsJobsTest : WalletTest() {

    @Test
    fun settingsClearTheCacheAndOpenAboutUsAndTheAgreements() {
        val junk = File(context.cacheDir, "j16.bin").apply { writeBytes(ByteArray(5 shl 20)) }
        openMine()
        idle(1300)
        waitUntil("the agreements' addresses") { App.agreementUrl.endsWith("doc/agreement") && App.privacyUrl.endsWith("doc/privacy") }
        val s = fromMine(R.id.tv_mine_xtsz, SystemSetActivity::class.java)
        assertTrue(text(s, R.id.tv_cache_size), text(s, R.id.tv_cache_size).matches(Regex("5(\\.0\\d)?MB")))
        click(s, R.id.rl_clear_cache)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("正在清除中...", dialog.findViewById<TextView>(R.id.common_loading_text).text)
        // The file is already gone right after the tap, while the loading dialog is still up; the
        // dialog closes and the label empties within the 800 ms idle.
        assertFalse(junk.exists())
        idle(800)
        assertEquals("", text(s, R.id.tv_cache_size))
        assertFalse(dialog.isShowing)

        click(s, R.id.tv_about_us)
        assertTrue(screenText(next(s, AboutUsActivity::class.java)).contains("版本 1.0"))
        click(s, R.id.tv_user_agreement)
        val web = next(s, WebActivity::class.java)
        // The user agreement opens in WebActivity, while the service agreement and the privacy
        // policy open in DocumentWebPreviewActivity.
        assertEquals(App.agreementUrl + " 用户服务协议", web.intent.getStringExtra("path") + " " + text(web, R.id.common_bar_title))
        click(s, R.id.tv_service_agreement)
        val doc = next(s, DocumentWebPreviewActivity::class.java)
        assertEquals(App.agreementUrl + " 用户协议", doc.intent.getStringExtra("path") + " " + text(doc, R.id.common_bar_title))
        click(s, R.id.tv_privacy)
        val privacy = next(s, DocumentWebPreviewActivity::class.java)
        assertEquals(App.privacyUrl + " 隐私政策", privacy.intent.getStringExtra("path") + " " + text(privacy, R.id.common_bar_title))

        click(s, R.id.tv_exit_account)
        idle(100)
        assertTrue(screenText(s).contains("注销账号以后，您所有的数据都将被清空，确定要注销该账号吗？"))
        click(s, R.id.tv_cancel)
        idle(500)
        assertFalse(screenText(s).contains("确定要注销该账号吗"))
        assertEquals(7, server.StubServer.users.size)
    }
}
