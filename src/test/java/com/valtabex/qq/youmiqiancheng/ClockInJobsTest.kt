/*
 * Tests clock-in by QR code and the attendance calendar. ClockTest builds the QR payload as Base64
 * of a JSON point with its range and day times. It also plays back the scanner's result to the
 * activity that asked for it, seeds punch records in the server and finds a calendar cell by its
 * day number. The scan test checks that a foreign code is refused and that a valid one opens
 * ScanClockActivity. It then checks that the punch is stored with its payload fields and that the
 * success dialog closes the screen. The calendar test seeds punches across three months and walks
 * between months, also moving the location through system properties.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.google.zxing.client.android.Intents
import com.haibin.calendarview.CalendarView
import com.valtabex.qq.youmiqiancheng.ui.activities.AttendanceAssistantActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ScanActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ScanClockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer
import server.obj
import server.s
import java.time.LocalDate
import java.time.YearMonth

/** Base of the clock-in tests: the QR code a company prints, the scanner's answer, punches in the server. */
abstract class ClockTest : MineTest() {
    /** The QR payload: the point, its range in metres and the day's times, Base64 as the code carries it. */
    fun qr(lat: Double = 35.9647, lon: Double = 120.1617, latest: String = "24:00", early: String = "24:00") =
        Base64.encodeToString(json(lat, lon, latest, early).toByteArray(), Base64.NO_WRAP)

    /**
     * Latitude and longitude go in as strings from Kotlin's Double toString, so 35.9647 is written
     * as 35.9647; both times default to 24:00.
     */
    fun json(lat: Double = 35.9647, lon: Double = 120.1617, latest: String = "24:00", early: String = "24:00") =
        "{\"Add\":\"海纳电子厂区\",\"QrcodeId\":7,\"EffectiveRange\":\"200\",\"EarlyTime\":\"$early\"," +
            "\"LatestTime\":\"$latest\",\"Latitude\":\"$lat\",\"Longitude\":\"$lon\",\"CreateId\":1}"

    /** Plays the zxing scanner that [from] started: it answers with [contents] (null = cancelled). */
    fun scan(from: Activity, contents: String?) {
        // Reads the pending startActivityForResult and checks it targets ScanActivity restricted
        // to QR codes. It clears the queue so later checks of started activities see only what
        // follows, then delivers RESULT_OK with the contents, or with no result extra when null.
        val asked = shadowOf(from).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, asked.intent.component!!.className)
        assertEquals("QR_CODE", asked.intent.getStringExtra(Intents.Scan.FORMATS))
        shadowOf(from).clearNextStartedActivities()
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, Intent().apply { if (contents != null) putExtra(Intents.Scan.RESULT, contents) })
    }

    fun punch(date: LocalDate, type: String, status: String, arrange: String, time: String) {
        // Appends a punch for user 1 to the server's clocks with type, status, arrange and time as
        // given and a fixed address.
        StubServer.clocks += StubServer.fill("clocks", obj("userId" to 1, "date" to date.toString(), "type" to type, "status" to status,
            "arrange" to arrange, "workTime" to time, "address" to "青岛市黄岛区长江中路216号"))
    }

    /**
     * A day cell shows the number, then a newline and its mark, so matching the part before the
     * newline finds the cell for that day; first() fails if no cell has that number.
     */
    fun cell(a: Activity, day: Int) = a.findViewById<CalendarView>(R.id.calendar_view).all()
        .filterIsInstance<TextView>().first { it.text.toString().substringBefore('\n') == "$day" }
}

class ClockInJobsTest : ClockTest() {

    @Test
    fun clockInByQrFromHomeGivesTheRewardDialogAndShowsInTheCalendar() {
        logInAs("13800000001")
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.iv_scan).performClick()
        // A code that is not a clock-in payload must give the error toast and start no activity.
        scan(main, "https://example.com/job?id=12") // another kind of code, not the Base64 a clock-in code carries
        assertEquals("请扫描正确的打卡二维码", toast())
        assertNull(shadowOf(main).nextStartedActivity)
        main.findViewById<View>(R.id.iv_scan).performClick()
        scan(main, qr())
        val a = next(main, ScanClockActivity::class.java)
        // The range text depends on the location answer, so it is polled rather than read at once.
        waitUntil("the range") { text(a, R.id.clock_range) == "区域内" }
        assertEquals(listOf("海纳电子厂区", "上班打卡", "正常"), listOf(R.id.scan_position, R.id.tv_clock_type, R.id.clock_state).map { text(a, it) })
        assertTrue(text(a, R.id.current_location).contains("黄岛区"))

        a.findViewById<View>(R.id.ll_clock).performClick()
        waitUntil("the success dialog") { a.findViewById<TextView>(R.id.tv_clock_title)?.text == "上班打卡成功！" }
        assertEquals("恭喜获得10.00元奖励", text(a, R.id.reward_money_num))
        val c = mine("clocks").single()
        // The stored punch has type 1 for a clock-in, status 1, arrange 0, QR id 7 and creator 1
        // from the payload, its place name and the latitude sent.
        assertEquals(listOf("1", "1", "0", "7", "1", "海纳电子厂区", "35.964749"),
            listOf("type", "status", "arrange", "qrcodeId", "createId", "scanAddress", "latitude").map { c.s(it) })
        assertEquals("610.00", StubServer.users[0].s("accountBalance"))
        // The success dialog closes the screen by itself; the wait allows 6000 ms.
        waitUntil("the dialog closes the screen", 6000) { a.isFinishing }

        val cal = open(AttendanceAssistantActivity::class.java)
        // Today's line is the punch's work time, four spaces, then its address.
        waitUntil("today's punch") { text(cal, R.id.am_today_clock_position) == c.s("workTime") + "    " + c.s("address") }
        waitUntil("today's mark") { cell(cal, LocalDate.now().dayOfMonth).text.endsWith("已打") }
    }

    @Test
    fun attendanceCalendarShowsTodayTheMonthMarksAndADaysDetail() {
        val today = LocalDate.now()
        val last = YearMonth.now().minusMonths(1)
        // Seeds a type 1 punch for today. Last month gets day 3 with status 2, day 4 with arrange
        // 1, day 5 with both types and day 6 with type 2 and status 4. Two months back gets day 10
        // with status 2.
        punch(today, "1", "1", "0", "08:55")
        punch(last.atDay(3), "1", "2", "0", "09:20")
        punch(last.atDay(4), "1", "1", "1", "08:50")
        punch(last.atDay(5), "1", "1", "0", "08:40")
        punch(last.atDay(5), "2", "1", "0", "18:05")
        punch(last.atDay(6), "2", "4", "0", "16:30")
        val before = YearMonth.now().minusMonths(2)
        punch(before.atDay(10), "1", "2", "0", "09:10")
        val a = fromMine(R.id.tv_gate_assistant, AttendanceAssistantActivity::class.java)
        waitUntil("today's punches") { text(a, R.id.am_today_clock_position) == "08:55    青岛市黄岛区长江中路216号" }
        // Today has only the type 1 punch, so the afternoon line shows the no-punch text.
        assertEquals("下班未打卡", text(a, R.id.pm_today_clock_position))
        waitUntil("the address") { text(a, R.id.tv_location_position).contains("黄岛区") }
        waitUntil("today's mark") { cell(a, today.dayOfMonth).text.endsWith("已打") }

        a.findViewById<View>(R.id.iv_month_pro).performClick()
        assertEquals(last.toString(), text(a, R.id.tv_year_month))
        waitUntil("last month's marks") { cell(a, 3).text.endsWith("迟到") }
        // Days 4 to 7 of last month show their marks after the newline; day 7 has no punch.
        assertEquals(listOf("范围外", "已打", "早退", "未打"), (4..7).map { cell(a, it).text.toString().substringAfter('\n') })
        // Tapping day 3 fills the history block with that day's morning punch and date and no
        // afternoon punch, and makes the block visible.
        cell(a, 3).performClick()
        waitUntil("the day's detail") { text(a, R.id.am_history_clock_position) == "09:20    青岛市黄岛区长江中路216号" }
        assertEquals(listOf("${last.atDay(3)}", "下班未打卡"), listOf(text(a, R.id.tv_history_date), text(a, R.id.pm_history_clock_position)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.history_ll).visibility)

        a.findViewById<View>(R.id.iv_month_next).performClick()
        assertEquals(YearMonth.now().toString(), text(a, R.id.tv_year_month))
        // Moves the point used by the relocate tap; the finally clears both properties so later
        // tests get the default point.
        System.setProperty("amap.lat", "36.0671"); System.setProperty("amap.lon", "120.4122")
        try {
            a.findViewById<View>(R.id.again_location).performClick()
            waitUntil("the new address") { text(a, R.id.tv_location_position).contains("市南区") }
        } finally {
            System.clearProperty("amap.lat"); System.clearProperty("amap.lon")
        }

        // two months back in two taps: last month's answer comes too late to mark that month
        a.findViewById<View>(R.id.iv_month_pro).performClick()
        // The second tap comes before last month's answer is handled, so the screen ends two
        // months back; waitForRequests then lets every answer land.
        a.findViewById<View>(R.id.iv_month_pro).performClick()
        assertEquals(before.toString(), text(a, R.id.tv_year_month))
        waitForRequests(); idle()
        // Day 3 keeps only its number while day 10 carries its mark, so last month's late answer
        // marked nothing here.
        assertEquals(listOf("3", "10\n迟到"), listOf(3, 10).map { cell(a, it).text.toString() })
    }
}
