/*
 * Shows an attendance screen: a month calendar whose days are colored by punch status, today's
 * morning and evening punches, a running clock, the current street address, and a QR scan that
 * starts a clock-in. onCreate writes the month header and calls initData. initData clears the
 * shared day lists on App, refills them from the month reply and turns them into calendar scheme
 * marks. onMonthChange repeats this for each month the calendar scrolls to. Tapping a day fetches
 * that day's record into the history rows, except for the one select after a month change, which
 * isSlideMonth suppresses. A Timer task started in onStart and cancelled in onStop refreshes the
 * clock each second.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.CurrentClockEntity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.google.zxing.integration.android.IntentIntegrator
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_attendance_assistant.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class AttendanceAssistantActivity : BaseActionBarActivity(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarInterceptListener {

    /**
     * Set by onMonthChange and cleared by the next onCalendarSelect, so that one select only
     * updates the date label and fetches no day record.
     */
    private var isSlideMonth = false
    /**
     * NewInstanceFactory.create only builds an instance and does not store it in a ViewModelStore,
     * so each activity instance gets its own MineViewModel, made on first use.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }

    /**
     * A daemon Timer shared by every MyTimeTask this activity starts; it lives until onDestroy
     * cancels it, after which it can take no more tasks.
     */
    var timer = Timer(true)
    /**
     * Replaced on each onStart, because a TimerTask cancelled in onStop cannot be scheduled again.
     */
    var myTimerTask: MyTimeTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_assistant)
        setActionBarTitle("出勤助手")
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnYearChangeListener(this)
        calendar_view.setOnMonthChangeListener(this)
        calendar_view.setOnCalendarInterceptListener(this)

        // The header is year-month with a two-digit month, e.g. month 3 gives -03 and month 11
        // gives -11; it must be set before initData, whose reply is matched against this text.
        if (calendar_view.curMonth < 10) {
            tv_year_month.text = "${calendar_view.curYear}-0${calendar_view.curMonth}"
        } else {
            tv_year_month.text = "${calendar_view.curYear}-${calendar_view.curMonth}"
        }


        initData(tv_year_month.text.toString(), calendar_view.curYear, calendar_view.curMonth)


        iv_month_pro.setOnClickListener {
            calendar_view.scrollToPre()
        }
        iv_month_next.setOnClickListener {
            calendar_view.scrollToNext()
        }


        // First location request at start, made without the loading indicator that the retry
        // button shows; the listener calls loading(false) either way.
        locationSuccess()


        again_location.setOnClickListener {
            loading(true)
            locationSuccess()
        }


        App.userHeadIcon.loadImage(tv_user_icon)
        tv_user_name.text = App.userNickName
        tv_date.text = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))


        viewModel.getCurrentDayClockRecord {
            todayClockDetail(it)
        }

        // Starting a clock-in means scanning a QR code; the result arrives in onActivityResult.
        stv_start_clock.setOnClickListener {
            goScan()
        }


    }

    /**
     * Opens the ZXing scanner through the custom ScanActivity, limited to QR codes, with a prompt,
     * camera 0, a beep on a read and the barcode image kept with the result.
     */
    private fun goScan() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setCaptureActivity(ScanActivity::class.java)
        integrator.setPrompt("请扫描")
        integrator.setCameraId(0)
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
    }

    /**
     * Paints today's card from a day record. A null morn or after record shows the not-punched
     * text and the weidaka color. Otherwise the row shows workTime and address separated by four
     * spaces, and the dot color is picked by status 1, 2 or 4, then by arrange 1. A record
     * matching none of these keeps whatever color the dot already had.
     */
    private fun todayClockDetail(it: BaseResultEntity<CurrentClockEntity>) {
        if (it.data.after == null) {
            stv_today_pm_color.shapeBuilder!!
                .setShapeSolidColor(resources.getColor(R.color.weidaka)).into(stv_today_pm_color)
            pm_today_clock_position.text = "下班未打卡"
        } else {
            pm_today_clock_position.text = "${it.data.after.workTime}    ${it.data.after.address}"
            // Status is tested before arrange, so a record with status 2 and arrange 1 shows the
            // chidao color, not fanweiwai.
            if (it.data.after.status == "1") {
                stv_today_pm_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zhengchang)).into(stv_today_pm_color)
            } else if (it.data.after.status == "2") {
                stv_today_pm_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.chidao)).into(stv_today_pm_color)
            } else if (it.data.after.status == "4") {
                stv_today_pm_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zaotui)).into(stv_today_pm_color)
            } else if (it.data.after.arrange == "1") {
                stv_today_pm_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.fanweiwai)).into(stv_today_pm_color)
            }


        }

        // The morning row follows the same rules as the evening row above.
        if (it.data.morn == null) {
            am_today_clock_position.text = "上班未打卡"

            stv_today_am_color.shapeBuilder!!
                .setShapeSolidColor(resources.getColor(R.color.weidaka)).into(stv_today_am_color)
        } else {
            am_today_clock_position.text = "${it.data.morn.workTime}    ${it.data.morn.address}"
            if (it.data.morn.status == "1") {
                stv_today_am_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zhengchang)).into(stv_today_am_color)
            } else if (it.data.morn.status == "2") {
                stv_today_am_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.chidao)).into(stv_today_am_color)
            } else if (it.data.morn.status == "4") {
                stv_today_am_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zaotui)).into(stv_today_am_color)
            } else if (it.data.morn.arrange == "1") {
                stv_today_am_color.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.fanweiwai)).into(stv_today_am_color)
            }

        }

    }

    /**
     * Applies the same status-to-color rules as todayClockDetail to the history rows under the
     * calendar, for the day the user picked.
     */
    private fun historyClockDetail(it: BaseResultEntity<CurrentClockEntity>) {
        if (it.data.after == null) {
            stv_pm_history_circle.shapeBuilder!!
                .setShapeSolidColor(resources.getColor(R.color.weidaka)).into(stv_pm_history_circle)
            pm_history_clock_position.text = "下班未打卡"
        } else {
            pm_history_clock_position.text = "${it.data.after.workTime}    ${it.data.after.address}"


            if (it.data.after.status == "1") {
                stv_pm_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zhengchang)).into(stv_pm_history_circle)
            } else if (it.data.after.status == "2") {
                stv_pm_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.chidao)).into(stv_pm_history_circle)
            } else if (it.data.after.status == "4") {
                stv_pm_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zaotui)).into(stv_pm_history_circle)
            } else if (it.data.after.arrange == "1") {
                stv_pm_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.fanweiwai)).into(stv_pm_history_circle)
            }

        }

        if (it.data.morn == null) {
            am_history_clock_position.text = "上班未打卡"

            stv_am_history_circle.shapeBuilder!!
                .setShapeSolidColor(resources.getColor(R.color.weidaka)).into(stv_am_history_circle)
        } else {
            am_history_clock_position.text = "${it.data.morn.workTime}    ${it.data.morn.address}"
            if (it.data.morn.status == "1") {
                stv_am_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zhengchang)).into(stv_am_history_circle)
            } else if (it.data.morn.status == "2") {
                stv_am_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.chidao)).into(stv_am_history_circle)
            } else if (it.data.morn.status == "4") {
                stv_am_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.zaotui)).into(stv_am_history_circle)
            } else if (it.data.morn.arrange == "1") {
                stv_am_history_circle.shapeBuilder!!
                    .setShapeSolidColor(resources.getColor(R.color.fanweiwai)).into(stv_am_history_circle)
            }

        }


        // The history block is hidden only when the day has neither record; one punch is enough to
        // show both rows, with the missing one marked as not punched.
        if (it.data.morn == null && it.data.after == null) {
            history_ll.visibility = View.GONE
            tv_history_date.visibility = View.GONE
        } else {
            history_ll.visibility = View.VISIBLE
            tv_history_date.visibility = View.VISIBLE
        }


    }

    /**
     * onStart can run many times over the activity's life, each time with a fresh task; delay 0
     * shows the time at once and the 1000 ms period updates it every second.
     */
    override fun onStart() {
        super.onStart()
        myTimerTask = MyTimeTask()
        timer.schedule(myTimerTask, 0, 1000)


    }


    /**
     * month is the header text in year-MM form sent to the server, while singleYear and
     * singleMonth build the calendar marks. The App lists are cleared before the request, so a
     * dropped stale reply leaves them empty until the current month's reply fills them.
     */
    private fun initData(month: String, singleYear: Int, singleMonth: Int) {
        App.run {
            outsideRangeList.clear()
            haveClockList.clear()
            lateList.clear()
            earlyReturnList.clear()
            noClockList.clear()
        }
        // c0 to c4 fill, in order, the outside-range, punched, late, early-leave and no-punch day
        // lists. An answer for a month the user has already left is dropped, so only the shown
        // month's days fill the lists.
        viewModel.lookMonthClockRecord(month) { it ->
            if (month != tv_year_month.text.toString()) return@lookMonthClockRecord
            App.run {
                // Each entry is read as a day of the month, e.g. "05" ends as 5 and "17" as 17; C1
                // to C4 below follow the same pattern.
                for (item in it.data.C0) {
                    if (item.startsWith("0")) {
                        item.replaceFirst("^0*", "").toInt().let { it1 ->
                            outsideRangeList.add(
                                it1
                            )
                        }
                    } else {
                        outsideRangeList.add(item.toInt())
                    }
                }
                for (item in it.data.C1) {
                    if (item.startsWith("0")) {
                        item.replaceFirst("^0*", "").toInt().let { it1 ->
                            haveClockList.add(
                                it1
                            )
                        }
                    } else {
                        haveClockList.add(item.toInt())
                    }
                }
                for (item in it.data.C2) {
                    if (item.startsWith("0")) {
                        item.replaceFirst("^0*", "").toInt().let { it1 ->
                            lateList.add(
                                it1
                            )
                        }
                    } else {
                        lateList.add(item.toInt())
                    }
                }
                for (item in it.data.C3) {
                    if (item.startsWith("0")) {
                        item.replaceFirst("^0*", "").toInt().let { it1 ->
                            earlyReturnList.add(
                                it1
                            )
                        }
                    } else {
                        earlyReturnList.add(item.toInt())
                    }
                }
                for (item in it.data.C4) {
                    if (item.startsWith("0")) {
                        item.replaceFirst("^0*", "").toInt().let { it1 ->
                            noClockList.add(
                                it1
                            )
                        }
                    } else {
                        noClockList.add(item.toInt())
                    }
                }
            }


            // From here month names the Int month and shadows the String parameter, which was
            // needed only for the stale-reply check above.
            val year = singleYear
            val month = singleMonth

            // One scheme calendar per day, keyed by its string form. The loops run in the order
            // punched, late, outside range, early leave, not punched, so if two lists hold the
            // same day and the keys match, the later loop's color and label win. For example, a
            // day in both C2 and C4 shows as not punched.
            val map = HashMap<String, Calendar>()
            for (item in App.haveClockList) {
                map[getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.zhengchang),
                    "已打"
                ).toString()] = getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.zhengchang),
                    "已打"
                )
            }

            for (item in App.lateList) {
                map[getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.chidao),
                    "迟到"
                ).toString()] =
                    getSchemeCalendar(
                        year,
                        month,
                        item,
                        resources.getColor(R.color.chidao),
                        "迟到"
                    )
            }


            for (item in App.outsideRangeList) {
                map[getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.fanweiwai),
                    "范围外"
                ).toString()] = getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.fanweiwai),
                    "范围外"
                )
            }


            for (item in App.earlyReturnList) {
                map[getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.zaotui),
                    "早退"
                ).toString()] = getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.zaotui),
                    "早退"
                )
            }


            for (item in App.noClockList) {
                map[getSchemeCalendar(
                    year,
                    month,
                    item,
                    resources.getColor(R.color.weidaka),
                    "未打"
                ).toString()] =
                    getSchemeCalendar(
                        year,
                        month,
                        item,
                        resources.getColor(R.color.weidaka),
                        "未打"
                    )
            }

            // The finished map goes to the calendar in one call, only after all five lists have
            // been turned into marks.
            calendar_view.setSchemeDate(map)

        }


    }

    /**
     * Builds a mark for one day: schemeColor and scheme carry the color and short label the
     * calendar draws, and one empty Scheme is added to its scheme list.
     */
    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        color: Int,
        text: String
    ): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        //如果单独标记颜色、则会使用这个颜色
        calendar.schemeColor = color
        calendar.scheme = text
        calendar.addScheme(com.haibin.calendarview.Calendar.Scheme())
        return calendar
    }


    /**
     * Formats the picked day as zero-padded year-MM-dd, e.g. month 3 and day 7 end in -03-07. It
     * shows this as the history date and fetches that day's record, unless this select followed a
     * month change.
     */
    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        if (calendar != null) {


            val clickDate = if (calendar.month < 10) {
                if (calendar.day < 10) {
                    "${calendar.year}-0${calendar.month}-0${calendar.day}"
                } else {
                    "${calendar.year}-0${calendar.month}-${calendar.day}"
                }
            } else {
                if (calendar.day < 10) {
                    "${calendar.year}-${calendar.month}-0${calendar.day}"
                } else {
                    "${calendar.year}-${calendar.month}-${calendar.day}"
                }
            }

            tv_history_date.text = clickDate
            // After a month scroll the flag is true, so this select is skipped once and the flag
            // reset; the next tap fetches as usual.
            if (!isSlideMonth) {
                viewModel.lookClockDetail(clickDate) {
                    historyClockDetail(it)
                }
            } else {
                isSlideMonth = false
            }
        }

    }

    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

    }

    override fun onYearChange(year: Int) {

    }

    /**
     * isSlideMonth is set before anything else, so the next select skips the day fetch. The header
     * text is written before initData because the month reply is checked against it.
     */
    override fun onMonthChange(year: Int, month: Int) {
        isSlideMonth = true
        loge("year month ")
        if (month < 10) {
            tv_year_month.text = "${year}-0${month}"
        } else {
            tv_year_month.text = "${year}-${month}"
        }
        initData(tv_year_month.text.toString(), year, month)

    }

    /**
     * Returning false lets every day be selected, so onCalendarInterceptClick is left empty.
     */
    override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar?): Boolean {
        return false
    }

    override fun onCalendarInterceptClick(
        calendar: com.haibin.calendarview.Calendar?,
        isClick: Boolean
    ) {
    }


    //定时器处理当前时间
    inner class MyTimeTask : TimerTask() {
        /**
         * Runs on the Timer's thread; doAsync with uiThread moves the update to the main thread,
         * where tv_clock_time may be touched, and writes the current time as HH:mm:ss.
         */
        override fun run() {
            doAsync {
                uiThread {
                    val date = System.currentTimeMillis()
                    val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
                    val time_current = simpleDateFormat.format(Date(date))
                    tv_clock_time.text = time_current
                }
            }

        }
    }

    /**
     * Sets the location client up for a single, latest fix and starts it. The listener writes
     * city, district, street and number into tv_location_position and hides the loading indicator.
     * The client and its options come from getLocationClient and getMClientOption, which are
     * called anew at each step.
     */
    fun locationSuccess() {
        getMClientOption().setOnceLocation(true)
        getMClientOption().setOnceLocationLatest(true)
        getLocationClient()!!.setLocationOption(getMClientOption())
        getLocationClient()!!.startLocation()

        getLocationClient()!!.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                tv_location_position.text =
                    "${aMapLocation?.city}${aMapLocation?.district}${aMapLocation?.street}${aMapLocation?.streetNum}"
                loading(false)
            }

        })


    }

    /**
     * parseActivityResult returns null for results that do not come from the scanner, and null
     * contents mean the scan gave no text, e.g. the user backed out; both cases return without
     * action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                return
            } else {
                // The scanned text is Base64-decoded and handed to ScanClockActivity as "json". A
                // code that is not Base64 is no clock-in code, and nothing is opened.
                val urlcontent = try {
                    result.contents.toByteArray().let {
                        Base64.decode(it, Base64.DEFAULT)
                    }.let {
                        String(it)
                    }
                } catch (e: IllegalArgumentException) {
                    showToast("请扫描正确的打卡二维码")
                    return
                }
                Log.i("urlcontent", urlcontent)

                // The decoded text travels to ScanClockActivity as an extra under the key json.
                startActivity<ScanClockActivity>("json" to urlcontent)


            }
        }
    }

    /**
     * Only the task is cancelled here, so the clock stops while the activity is hidden; the Timer
     * stays for the next onStart.
     */
    override fun onStop() {
        super.onStop()
        myTimerTask?.cancel()
    }

    /**
     * Cancelling the Timer ends its thread; no task can be scheduled on it afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
