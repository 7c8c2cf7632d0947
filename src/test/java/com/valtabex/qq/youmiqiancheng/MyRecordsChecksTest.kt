/*
 * Drives the attendance and hiring-request screens through the UI, and checks both what they show
 * and what the stub server ends up holding. Screens are reached either by tapping an entry through
 * the inherited fromMine, which follows the started intent, or by opening ScanClockActivity
 * directly with a json extra built by json(...). Each refusal is checked twice: once by its toast
 * text and once by the server rows read through mine, which must stay empty or unchanged.
 */
package com.valtabex.qq.youmiqiancheng

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.valtabex.qq.youmiqiancheng.ui.activities.AttendanceAssistantActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyWantInviteActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ScanClockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.s
import java.util.Calendar

class MyRecordsChecksTest : ClockTest() {

    @Test
    fun hiringRequestNeedsANameThenAPhone() {
        val a = fromMine(R.id.tv_mine_wdzp, MyWantInviteActivity::class.java)
        a.findViewById<View>(R.id.commit_invite).performClick()
        assertEquals("请输入您的姓名！", toast())
        type(a, R.id.tv_contact_people, "王经理")
        // A phone of only spaces must still get the missing-phone toast, just as an empty one
        // would.
        type(a, R.id.tv_mobile, "  ")
        a.findViewById<View>(R.id.commit_invite).performClick()
        assertEquals("请输入手机号！", toast())
        type(a, R.id.edt_remark_desc, "   ")
        // Three spaces leave the counter at 0, so whitespace alone does not count toward the
        // 200-character limit.
        assertEquals("0/200字", text(a, R.id.tv_number))
        assertFalse(a.isFinishing)
        // Neither refused submit may have stored a hiring request for user 1.
        assertTrue(mine("recruits").isEmpty())
    }

    @Test
    fun punchTypeAndStatusFollowTheTimeOfDay() {
        // Opens a fresh scan screen for each json and reads the punch-type label and the status
        // label as a pair.
        fun shown(json: String): List<String> {
            val a = open(ScanClockActivity::class.java, Intent(context, ScanClockActivity::class.java).putExtra("json", json))
            return listOf(text(a, R.id.tv_clock_type), text(a, R.id.clock_state))
        }
        logInAs("13800000001")
        assertEquals(listOf("上班打卡", "正常"), shown(json(latest = "24:00")))
        // With these latest and early values, the screen must show an on-time clock-out at any
        // hour.
        assertEquals(listOf("下班打卡", "正常"), shown(json(latest = "00:00", early = "-1:00")))
        // With latest 00:00 and early 24:00, the expected result depends on the real hour. Before
        // 12:00 it is a late clock-in, and from 12:00 an early clock-out, so the test reads the
        // hour instead of fixing one.
        val morning = Calendar.getInstance()[Calendar.HOUR_OF_DAY] < 12
        assertEquals(if (morning) listOf("上班打卡", "迟到") else listOf("下班打卡", "早退"), shown(json(latest = "00:00", early = "24:00")))
    }

    @Test
    fun rangeIsJudgedFromTheQrPointAndASecondClockInIsRefused() {
        val cal = fromMine(R.id.tv_gate_assistant, AttendanceAssistantActivity::class.java)
        cal.findViewById<View>(R.id.stv_start_clock).performClick()
        // A scan that returns null must start no screen.
        scan(cal, null)
        assertNull(shadowOf(cal).nextStartedActivity)
        cal.findViewById<View>(R.id.stv_start_clock).performClick()
        scan(cal, "https://www.example.com/")
        assertEquals("请扫描正确的打卡二维码", toast())
        assertNull(shadowOf(cal).nextStartedActivity)
        cal.findViewById<View>(R.id.stv_start_clock).performClick()
        // Base64 text of a URL gets past the first QR check and opens the clock screen. That
        // screen then closes itself with its own refusal toast, so the QR is validated in two
        // places.
        scan(cal, Base64.encodeToString("https://example.com/".toByteArray(), Base64.NO_WRAP))
        val foreign = next(cal, ScanClockActivity::class.java)
        waitUntil("the foreign code refused") { foreign.isFinishing }
        assertEquals("无效的打卡二维码", toast())
        cal.findViewById<View>(R.id.stv_start_clock).performClick()
        // A QR point at 36.3074, 120.3963 must be judged out of range, yet the punch still goes
        // through with a 0.00 reward.
        scan(cal, qr(lat = 36.3074, lon = 120.3963))
        val far = next(cal, ScanClockActivity::class.java)
        waitUntil("the range") { text(far, R.id.clock_range) == "区域外" }
        far.findViewById<View>(R.id.ll_clock).performClick()
        waitUntil("the success dialog") { far.findViewById<TextView>(R.id.reward_money_num)?.text == "恭喜获得0.00元奖励" }
        // The stored record keeps arrange 1 and a latitude and longitude that differ from the QR
        // point, so the saved location is not taken from the code.
        assertEquals(listOf("1", "35.964749", "120.161725"), listOf("arrange", "latitude", "longitude").map { mine("clocks").single().s(it) })
        far.findViewById<View>(R.id.again_location).performClick()
        // Relocating must leave the range unchanged; idle(100) lets the relocation run before the
        // check.
        idle(100)
        assertEquals("区域外", text(far, R.id.clock_range))

        // The default json() is judged in range. Because a clock-in is already stored today, the
        // punch is refused and the count stays at 1.
        val near = open(ScanClockActivity::class.java, Intent(context, ScanClockActivity::class.java).putExtra("json", json()))
        waitUntil("the range") { text(near, R.id.clock_range) == "区域内" }
        near.findViewById<View>(R.id.ll_clock).performClick()
        waitUntil("the refusal") { toast() == "今天已打过上班卡" }
        assertEquals(1, mine("clocks").size)
    }
}
