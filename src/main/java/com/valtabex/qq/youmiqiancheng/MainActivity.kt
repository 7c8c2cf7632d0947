/*
 * Hosts a four-tab bottom navigation that swaps fragments into one container, refuses the last two
 * tabs while the login flag is off, and feeds one-shot location fixes into shared App fields.
 * Location starts from onResume when the App flags show no success and a stop since the last try,
 * and again when coarse location permission comes back granted. The listener writes names and
 * coordinates, then posts LOCATION_SUCCESS. onStop and onDestroy re-arm the flags for the next
 * resume. A scanned code is Base64-decoded and passed to ScanClockActivity as the "json" extra.
 */
package com.valtabex.qq.youmiqiancheng

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.fragment.app.Fragment
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.entity.TabEntity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.qq.youmiqiancheng.ui.activities.ScanClockActivity
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstPageFragment
import com.valtabex.qq.youmiqiancheng.ui.fragments.MessageFragment
import com.valtabex.qq.youmiqiancheng.ui.fragments.MineFragment
import com.valtabex.qq.youmiqiancheng.ui.fragments.NearFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MainActivity : BaseActivity() {


    /**
     * The titles, both icon arrays and mFragments are parallel: index i of each describes the same
     * tab. They must keep the same length and order, because the tab listener guards tabs by
     * position.
     */
    private val mTitles = arrayOf("首页", "附近", "消息", "我的")
    private val mIconUnselectedIds = arrayOf(R.mipmap.icon_shouyei, R.mipmap.icon_fujin, R.mipmap.icon_xiaoxi, R.mipmap.icon_wode)
    private val mIconSelectedIds = arrayOf(R.mipmap.icon_shouyei_pre, R.mipmap.icon_fujin_pre, R.mipmap.icon_xiaoxi_pre, R.mipmap.icon_wode_pre)
    private val mFragments = arrayListOf<Fragment>(FirstPageFragment(), NearFragment(), MessageFragment(), MineFragment())
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Last tab the user was allowed onto, used to snap the selection back when a guarded tab is
     * refused.
     */
    private var currentTabIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarDarkMode()
        registerEvent()
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectedIds[i], mIconUnselectedIds[i]))
        }
        tabLayout.setTabData(mTabEntities, this, R.id.content_layout, mFragments)
        tabLayout.currentTab = currentTabIndex
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // For example, tapping position 3 while logged out while currentTabIndex is 0 sets
                // the layout back to 0 and leaves the stored index at 0.
                if (position == 2 || position == 3) {
                    // Without login, stay on the previously selected tab
                    if (!Constant.IS_LOGIN) {
                        tabLayout.currentTab = currentTabIndex
                    } else {
                        currentTabIndex = position
                    }
                } else {
                    currentTabIndex = position
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }


    override fun onResume() {
        super.onResume()
        Log.i("test--", "" + App.isLocationSuccess + App.isWakeStop)
        // Runs only when no fix has succeeded and isWakeStop was set by onStop or onDestroy.
        // Clearing it afterwards stops repeated resumes from asking again until the activity stops
        // once more.
        if (!App.isLocationSuccess && App.isWakeStop) {
            location()
            Log.i("test--", "开始请求")
            App.isWakeStop = false
        }
    }

    override fun onStop() {
        super.onStop()
        App.isWakeStop = true
    }

    fun locationSuccess() {
        // Sets up the shared client for a single fix before starting it.
        mClientOption.setOnceLocation(true)
        mClientOption.setOnceLocationLatest(true)
        locationClient!!.setLocationOption(mClientOption)
        locationClient!!.startLocation()

        // A null location falls back to the fixed default names and keeps the last coordinates.
        locationClient!!.setLocationListener { location ->
            App.CITY_NAME = location?.district ?: "青岛"
            App.LOCATION_CITY_NAME = location?.district ?: "青岛"
            App.LOCATION_CITY = location?.city ?: "青岛"
            App.current_Lat = location?.latitude?.toString() ?: App.current_Lat
            App.current_Lon = location?.longitude?.toString() ?: App.current_Lon
            Log.i("cityName", App.CITY_NAME)
            // Other screens learn that the App fields are refreshed through this event, not
            // through a return value.
            postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")

        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == LOCATION_CODE) {
            // grantResults and permissions are read at the same index. Only the coarse location
            // entry acts, so other permissions in the same request are ignored.
            for (index in grantResults.indices) {

                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {//权限被允许了

                    if (permissions[index] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        App.isLocationSuccess = true
                        Log.i("test--", "权限被允许")
                        loge("权限被用户允许了")
                        locationSuccess()
                    }

                } else {//权限被拒绝了

                    if (permissions[index] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        getAppDetailSettingIntent()
                        loge("权限被用户拒绝了")
                        toast("定位权限被禁止，相关地图功能将无法使用,请去系统设置里面开启位置或定位权限！")
                        App.isLocationSuccess = false
                    }
                }

            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.LOGIN_SUCCESS, EventMessage.EventState.WECHAT_LOGIN_OK -> {
                // The cached test_area is copied into App only when App.TEST_AREA_NAME is blank
                // and it is not the case that the cache is blank while logged in. Example: cache
                // "A", App blank, so App becomes "A"; App already "B" stays "B".
                if (this.getLocalCache("test_area", "")!!.isBlank() && Constant.IS_LOGIN) {
                } else if (!App.TEST_AREA_NAME.isBlank()) {
                } else {
                    App.TEST_AREA_NAME = this.getLocalCache("test_area", "")!!
                }
            }
            else -> {
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for results that are not scan results, so those skip
        // straight to the request-130 check. Null contents means the scan was cancelled.
        var result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
            } else {
                var urlcontent: String = ""
                // Scanned text is treated as Base64 of UTF-8 text; a code that is not valid Base64
                // opens nothing and says so.
                urlcontent = try {
                    "" + (Base64.decode(result.contents.toByteArray(), Base64.DEFAULT)).toString(Charsets.UTF_8)
                } catch (e: IllegalArgumentException) {
                    toast("请扫描正确的打卡二维码")
                    return
                }

                Log.i("urlcontent", urlcontent)
                startActivity<ScanClockActivity>("json" to urlcontent)
            }
        }
        // A return from request 130 with result 131 posts LOCATION_SUCCESS again, so subscribers
        // reread the App location fields.
        if (requestCode == 130 && resultCode == 131) {
            com.valtabex.android.common.postEvent(EventMessage.EventState.LOCATION_SUCCESS, "")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing success and setting isWakeStop makes the next onResume of a new instance start
        // location again.
        App.isLocationSuccess = false
        App.isWakeStop = true
    }
}
