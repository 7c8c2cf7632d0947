/*
 * Runs a QR-code clock-in screen: onCreate reads the scanned code's JSON, shows the target address
 * and picks the clock type and status from the current time of day. A one-shot location fix then
 * shows the current street address and whether it lies within the code's effective range. Tapping
 * the clock button takes a fresh fix, recomputes the range flag and sends everything through
 * MineViewModel.scanClock. On a success code it shows a reward dialog that closes the activity. A
 * Timer refreshes an on-screen HH:mm:ss clock every second between onStart and onStop.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONException
import org.json.JSONObject
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class ScanClockActivity : BaseActionBarActivity() {

    internal val viewModel: MineViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    /**
     * The task for the current start cycle, replaced in each onStart because a cancelled TimerTask
     * cannot be scheduled again.
     */
    var myTimerTask: MyTimeTask? = null
    var address: String = ""
    /**
     * "0" when the last fix was within clockDistance metres of the code's point, "1" otherwise; it
     * is sent as the range flag.
     */
    var arrange: String = ""
    /**
     * Radius in metres parsed from the code's EffectiveRange string and compared against the
     * rounded great-circle distance.
     */
    var clockDistance: Int = 0
    var createId: Int = 0
    var latitude: String = ""
    var longitude: String = ""
    var pointLatitude: String = ""
    var pointLongitude: String = ""
    /**
     * Set by the clock button and cleared by the first location callback that sees it, so one tap
     * submits at most one clock record.
     */
    var clocking = false
    var qrcodeId: Int = 0
    var scanAddress: String = ""
    /**
     * "1" for both normal cases, "2" for late and "4" for early leave, chosen once in onCreate and
     * sent unchanged.
     */
    var status: String = ""
    /**
     * "1" for clock-in and "2" for clock-off, also used by clockSuccess to pick the dialog title.
     */
    var type: String = ""
    var workTime: String = ""
    var json: String = ""
    var earlyTimeDown: String = ""
    var latestTimeUp: String = ""
    /**
     * Daemon timer, so its thread does not keep the process alive, cancelled for good in
     * onDestroy.
     */
    var timer = Timer(true)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_clock)

        setActionBarTitle("扫码打卡")

        val clockDate = findViewById<TextView>(R.id.clock_date)

        clockDate.text = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))

        // Raw QR payload passed in by the caller; every later range check and submission depends
        // on the fields parsed here.
        json = intent.getStringExtra("json")
        try {
            val jsonObject = JSONObject(json)

            scanAddress = jsonObject.getString("Add")

            qrcodeId = jsonObject.getInt("QrcodeId")
            clockDistance = Integer.parseInt(jsonObject.getString("EffectiveRange"))
            earlyTimeDown = jsonObject.getString("EarlyTime")
            latestTimeUp = jsonObject.getString("LatestTime")
            pointLatitude = jsonObject.getString("Latitude")
            pointLongitude = jsonObject.getString("Longitude")
            createId = jsonObject.getInt("CreateId")

            val scanPosition = findViewById<TextView>(R.id.scan_position)

            scanPosition.text = scanAddress

            // Parsing bare "HH:mm" puts all these times on the same epoch day, so comparing
            // getTime values compares only time of day.
            val earlydowntime = SimpleDateFormat("HH:mm").parse(earlyTimeDown)
            val scanLatetime = SimpleDateFormat("HH:mm").parse(latestTimeUp)
            // Formatting now to "HH:mm" and parsing it back drops the date and seconds, making it
            // comparable with the parsed limits.
            val nowTime =
                SimpleDateFormat("HH:mm").parse(SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis())))
            val noonTime = SimpleDateFormat("HH:mm").parse("12:00")


            // Branches are tried in order, e.g. LatestTime 09:00 and EarlyTime 18:00: 08:45 is a
            // normal clock-in, 18:30 a normal clock-off, 10:30 falls before noon and is late, and
            // 14:00 is an early leave.
            if (nowTime.time < scanLatetime.time) {
                status = "1"
                val clockState = findViewById<TextView>(R.id.clock_state)
                clockState.text = "正常"
                val clockType = findViewById<TextView>(R.id.tv_clock_type)
                clockType.text = "上班打卡"
                type = "1"
            } else if (nowTime.time > earlydowntime.time) {
                status = "1"
                val clockState = findViewById<TextView>(R.id.clock_state)
                clockState.text = "正常"
                val clockType = findViewById<TextView>(R.id.tv_clock_type)
                clockType.text = "下班打卡"
                type = "2"
            } else if (nowTime.time < noonTime.time) {
                status = "2"
                val clockState = findViewById<TextView>(R.id.clock_state)
                clockState.text = "迟到"
                val clockType = findViewById<TextView>(R.id.tv_clock_type)
                clockType.text = "上班打卡"
                type = "1"
            } else {
                status = "4"
                val clockState = findViewById<TextView>(R.id.clock_state)
                clockState.text = "早退"
                val clockType = findViewById<TextView>(R.id.tv_clock_type)
                clockType.text = "下班打卡"
                type = "2"
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Not a clock-in code: there is no point to judge the range against.
            showToast("无效的打卡二维码")
            finish()
            return
        }


        val llClock = findViewById<LinearLayout>(R.id.ll_clock)
        //去扫码打卡
        llClock.setOnClickListener {
            loading(true)
            clocking = true
            //设置是否只定位一次
            getMClientOption().setOnceLocation(true)
            getMClientOption().setOnceLocationLatest(true)
            getLocationClient()!!.setLocationOption(getMClientOption())
            //开始定位
            getLocationClient()!!.startLocation()
            //设置定位回调监听
            getLocationClient()!!.setLocationListener { location: AMapLocation? ->
                if (!clocking) return@setLocationListener
                clocking = false
                // Null parts of the location are interpolated as the text "null".
                address =
                    "${location?.city}${location?.district}${location?.street}${location?.streetNum}"

                latitude = location!!.latitude.toString()
                longitude = location!!.longitude.toString()
                // Recomputed from this fresh fix, so the submitted flag matches the submitted
                // coordinates rather than the earlier displayed check.
                arrange = if (judgeInCircle(pointLatitude.toDouble(), pointLongitude.toDouble(), clockDistance, location.latitude, location.longitude)) "0" else "1"

                // Work time is the submission moment, not the time-of-day used to choose type and
                // status in onCreate.
                workTime = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis()))

                viewModel.scanClock(
                    createId,
                    address,
                    arrange,
                    latitude,
                    longitude,
                    qrcodeId,
                    scanAddress,
                    status,
                    type,
                    workTime
                )
                {
                    loading(false)
                    // Only a response code of 1000 opens the reward dialog, with the response data
                    // shown as the amount; any other code only toasts the message.
                    if (it.code == 1000) {
                        clockSuccess(it.data.toString())

                    } else {

                        showToast(it.message)

                    }
                }

            }
        }

        // An initial fix runs as soon as the screen opens so the range label is filled before any
        // tap.
        locationSuccess()


        val locationAgain = findViewById<TextView>(R.id.again_location)
        locationAgain.setOnClickListener {
            loading(true)

            locationSuccess()
        }

    }

    override fun onStart() {
        super.onStart()
        myTimerTask = MyTimeTask()
        timer.schedule(myTimerTask, 0,1000)
    }

    /**
     * Starts a single fresh fix and installs a listener that shows the street address and stores
     * the in-range flag, hiding the loading indicator that the retry button showed.
     */
    fun locationSuccess() {

        //设置是否只定位一次
        getMClientOption().setOnceLocation(true)
        getMClientOption().setOnceLocationLatest(true)
        getLocationClient()!!.setLocationOption(getMClientOption())
        //开始定位
        getLocationClient()!!.startLocation()
        //设置定位回调监听
        getLocationClient()!!.setLocationListener { location: AMapLocation? ->

            val locations = findViewById<TextView>(R.id.current_location)

            locations.text =
                "${location?.city}${location?.district}${location?.street}${location?.streetNum}"
            loading(false)

            //判断定位地点与规定地点
            if (judgeInCircle(
                    pointLatitude.toDouble(),
                    pointLongitude.toDouble(),
                    clockDistance,
                    location!!.latitude,
                    location!!.longitude
                )
            ) {
                val range = findViewById<TextView>(R.id.clock_range)
                range.text = "区域内"
                arrange = "0"


            } else {
                val range = findViewById<TextView>(R.id.clock_range)
                range.text = "区域外"
                arrange = "1"


            }

        }

    }

    /**
     * Shows a centred dialog sliding from the bottom with the type-specific title and the reward
     * amount; both the count-down button and the end of a three-step countdown dismiss it and
     * finish the activity.
     */
    fun clockSuccess(money: String) {
        AnyLayer.dialog(this)
                .contentView(R.layout.pop_scan_clock)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .contentAnimator(object : Layer.AnimatorCreator {

                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }

                })
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {
                        val count_down_text = layer.getView<TextView>(R.id.tv_count_down)
                        val clock_title_text= layer.getView<TextView>(R.id.tv_clock_title)
                        val clockMoney= layer.getView<TextView>(R.id.reward_money_num)
                        if ("1"==type){
                            clock_title_text.text="上班打卡成功！"
                        }else{
                            clock_title_text.text="下班打卡成功！"
                        }
                        clockMoney.text="恭喜获得" + money + "元奖励"
                        count_down_text.setOnClickListener {
                            layer.dismiss()
                            finish()
                        }
                        // Until the countdown emits 0, each emitted value relabels the button; the
                        // subscription is handed to addDisposable.
                        val disposable = RxTimeHelper.countdown(3)
                                .subscribe { time: Int? ->
                                    if (time!=null&& time == 0) {
                                        layer.dismiss()
                                        finish()
                                    } else {
                                        count_down_text.text = "知道了($time)"
                                    }
                                }
                        addDisposable(disposable)
                    }

                    override fun onDismiss(layer: Layer) {

                    }
                }).show()


    }

    /**
     * 判断定位是否处于圆形范围内
     */
    fun judgeInCircle(
        circleLat: Double,
        circleLng: Double,
        range: Int,
        lat: Double,
        lng: Double
    ): Boolean {
        //地球半径 米
        val EARTH_RADIUS = 6378137.0;
        val halfDLat = (circleLat - lat) * Math.PI / 180 / 2;
        val halfDLng = (circleLng - lng) * Math.PI / 180 / 2;
        val h = Math.sin(halfDLat) * Math.sin(halfDLat) +
                Math.cos(lat * Math.PI / 180) * Math.cos(Math.PI * circleLat / 180) * Math.sin(halfDLng) * Math.sin(halfDLng);
        var s = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));

        s = s * EARTH_RADIUS;

        // Rounding to whole metres makes the boundary inclusive at the metre, so 100.4 m still
        // passes a range of 100.
        s = Math.round(s).toDouble();
        if (s <= range) {
            return true;
        }
        return false;
    }

    /**
     * 关闭定时器
     */
    override fun onStop() {
        super.onStop()
        // Only the task is cancelled here, keeping the timer usable for the new task scheduled by
        // the next onStart.
        myTimerTask?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Runs on the timer thread every second and hops to the UI thread through anko's doAsync and
     * uiThread before touching the clock view.
     */
    inner class MyTimeTask : TimerTask() {
        override fun run() {
            doAsync {
                uiThread {
                    val clock = SimpleDateFormat("HH:mm:ss").format(Date(System.currentTimeMillis()))
                    val timeText = findViewById<TextView>(R.id.tv_clock_time)
                    timeText.text = clock

                }

            }
        }


    }

}
