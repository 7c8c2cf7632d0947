/*
 * Robolectric tests of the checks a job detail makes before acting. When logged out, each action
 * button starts LoginActivity. When logged in, applying is refused without a resume or when the
 * job was already applied for. detail() opens a job and waits for it to load, logInAs picks the
 * user, and next() reads the started intents in order.
 */
package com.valtabex.qq.youmiqiancheng

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.ui.activities.LoginActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyResumeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import server.StubServer
import server.i

/** The checks a job's detail makes before its actions: the login gate and the server's refusals to apply. */
class JobActionChecksTest : AppTest() {

    @Test
    fun loggedOutActionsOpenLogin() {
        val d = detail(1)
        // Each of the five buttons must start LoginActivity. next() takes one started intent per
        // click, so each assert checks the intent that click started.
        for (id in listOf(R.id.delivery_resume, R.id.iv_collect, R.id.tv_phone, R.id.tv_report_company, R.id.tv_wechat_say)) {
            d.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, d.next().component!!.className)
        }
        // The collect box stays unchecked because the tap never reached the server.
        assertFalse(d.findViewById<CheckBox>(R.id.iv_collect).isChecked)
        // Sharing to WeChat Moments is gated the same way: a toast, and then the login screen.
        d.findViewById<View>(R.id.iv_share).performClick()
        d.findViewById<View>(R.id.tv_circle).performClick()
        assertEquals("请先登录！", toast())
        assertEquals(LoginActivity::class.java.name, d.next().component!!.className)
    }

    @Test
    fun applyIsRefusedWithoutAResumeOrWhenAlreadyApplied() {
        // This user has no resume, so applying shows a toast and starts MyResumeActivity.
        logInAs("13800000003")
        val d = detail(1)
        d.findViewById<View>(R.id.delivery_resume).performClick()
        waitUntil("the no-resume prompt") { toast() == "您还没有创建简历，请先去创建简历吧！" }
        assertEquals(MyResumeActivity::class.java.name, d.next().component!!.className)

        // User 1 has already applied for job 2, so the button loads as 已投递. A second tap is
        // refused by the server, and StubServer still holds exactly one delivery for that pair.
        logInAs("13800000001")
        val again = detail(2)
        val apply = again.findViewById<TextView>(R.id.delivery_resume)
        assertEquals("已投递", apply.text)
        apply.performClick()
        waitUntil("the server's refusal") { toast() == "您已投递过该职位" }
        assertEquals(1, StubServer.deliveries.count { it.i("userId") == 1 && it.i("postId") == 2 })
    }
}
