/*
 * Shows a fixed destination on a map, taken from latitude and longitude strings and a name in the
 * launching intent, and lets the user choose a navigation app to route there. onCreate registers
 * this activity as the map's listener for markers, clicks, camera, info windows and location, then
 * moves the camera to the destination. Enabling my-location makes the map call activate, which
 * starts repeated location fixes; the first successful fix in onLocationChanged stops them. Each
 * finished camera move starts an asynchronous reverse-geocode that fills the province, city,
 * region and address fields, and makes the centre marker jump. The activity's lifecycle callbacks
 * are forwarded to the map view.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.allen.library.shape.ShapeTextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeQuery
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.dip2px
import com.valtabex.android.common.startBaiduMapNavi
import com.valtabex.android.common.startGaoDeNavi
import com.valtabex.qq.youmiqiancheng.R
import kotlinx.android.synthetic.main.activity_map_location.*
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class MapLocationActivity : BaseActionBarActivity(), AMap.OnMarkerClickListener,
    AMap.OnMapLoadedListener, AMap.OnMapClickListener,
    LocationSource,
    AMapLocationListener,
    GeocodeSearch.OnGeocodeSearchListener,
    AMap.OnCameraChangeListener, AMap.InfoWindowAdapter {
    override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

    }

    override fun onMapClick(latLng: LatLng) {

    }

    override fun onCameraChange(cameraPosition: CameraPosition) {

    }

    override fun getInfoContents(marker: Marker?): View {
        TODO("not implemented")
    }

    private val WRITE_COARSE_LOCATION_REQUEST_CODE = 100
    /**
     * Destination coordinates parsed from the intent in onCreate; they stay 0.0 until then.
     */
    private var mLat: Double = 0.0
    private var mLon: Double = 0.0
    /**
     * The device's own position from the last successful fix; null until onLocationChanged gets
     * one.
     */
    private var actualLat: Double? = null
    private var actualLon: Double? = null
    private var actualAddr: String? = null

    /**
     * Filled by onRegeocodeSearched; city is also written by onLocationChanged, so whichever reply
     * arrives last wins.
     */
    private var province: String = ""
    private var city: String = ""
    private var region: String = ""
    private var address: String = ""

    /**
     * Destination name, shown as the info-window title and passed to the navigation launchers.
     */
    private var addressName = ""
    /**
     * Destination point built once in onCreate; it is nullable, so the navigation handlers reach
     * it through ?.apply.
     */
    private var latLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_location)
        setActionBarTitle("地图")
        // The LAT and LON extras are strings parsed to Double, e.g. "30.25" becomes 30.25.
        mLat = intent.getStringExtra(LAT).toDouble()
        mLon = intent.getStringExtra(LON).toDouble()
        addressName = intent.getStringExtra("name")
        latLng = LatLng(mLat, mLon)
        // The map view must receive onCreate with the saved state before its AMap is taken and
        // configured.
        map.onCreate(savedInstanceState)
        aMap = map.map

        // Anchor (0.5, 0.5) puts the icon's centre on the marker point; addMarkerInScreenCenter
        // positions it later.
        mGPSMarker =
            aMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_dingwei))
            )
        geocoderSearch = GeocodeSearch(this)
        aMap.setOnMapLoadedListener(this)// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this)// 设置点击marker事件监听器
        aMap.setOnMapClickListener(this)// 设置点击地图事件
        aMap.setInfoWindowAdapter(this)// 设置自定义InfoWindow样式
        aMap.setLocationSource(this)// 设置定位监听
        aMap.setOnCameraChangeListener(this)// 对amap添加移动地图事件监听器
        // Reverse-geocode replies arrive in onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this)
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(
                R.mipmap.icon_dingwei
            )
        )
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180))//圆圈颜色
        myLocationStyle.strokeWidth(0f)//边框粗细
        // Anchor (0.5, 0.7) puts the location point 70% of the way down the icon.
        myLocationStyle.anchor(0.5f, 0.7f)
        aMap.myLocationStyle = myLocationStyle
        // This zoom is replaced by moveToCamera at the end of onCreate, which uses zoom 15.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16f))
        val circleOps = CircleOptions()
        circleOps.radius(20.0)
        aMap.addCircle(circleOps)
        val uiSettings = aMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = true
        aMap.isMyLocationEnabled = true

        look_lines.setOnClickListener {
            selectNavigation()
        }
        // Runs last so the destination view replaces the earlier zoom-only camera move.
        moveToCamera()
    }


    /**
     * 移动到定位位置
     */
    private fun moveToCamera() {
        // Target is the destination, zoom 15, tilt 0, and a 30-degree bearing that rotates the
        // map.
        val position = CameraPosition(latLng, 15f, 0F, 30F)
        Log.i("latlon", "$mLat,$mLon")
        val update = CameraUpdateFactory.newCameraPosition(position)
        aMap.moveCamera(update)
    }

    /**
     * Returns a non-null view, so the map uses it for the whole window; a fresh layout is inflated
     * on each call.
     */
    override fun getInfoWindow(marker: Marker?): View {
        val infoWindow = layoutInflater.inflate(R.layout.pop_info_window, null)
        if (marker != null) {
            render(marker, infoWindow)
        }
        return infoWindow
    }

    /**
     * 自定义infowinfow窗口
     */
    fun render(marker: Marker, infoWindow: View) {
        // Every marker gets the same title: the destination name from the intent.
        val stvTitle = infoWindow.findViewById<ShapeTextView>(R.id.stv_title)
        stvTitle.text = addressName

    }

    /**
     * A non-zero errorCode is ignored and the client keeps polling. On success the fix goes to the
     * map's listener to draw the device position, the camera returns to the destination rather
     * than the device, and polling stops.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        location = aMapLocation
        if (location.errorCode == 0) {
            mListener.onLocationChanged(location)
            city = location.city
            actualAddr = location.address
            actualLon = location.longitude
            actualLat = location.latitude
            moveToCamera()
            mLocationClient.stopLocation()
        }
    }

    /**
     * Fires after every settled camera move, including the one made by moveToCamera.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {

        val latLng = cameraPosition.target
        getAddressByLatlng(latLng)
        startJumpAnimation()
    }

    /**
     * Places the centre marker once, after the map has loaded and its projection is usable.
     */
    override fun onMapLoaded() {
        addMarkerInScreenCenter()
    }

    /**
     * 发起逆地理编码
     */
    private fun getAddressByLatlng(latLng: LatLng) {
        // Rounds to six decimals: 30.12345678 becomes 30123456.78, rounds to 30123457, and gives
        // 30.123457.
        val latitude =
            Math.round(latLng.latitude * 1000000.00) / 1000000.00
        val longitude =
            Math.round(latLng.longitude * 1000000.00) / 1000000.00
        val latLonPoint = LatLonPoint(latitude, longitude)
        val query = RegeocodeQuery(latLonPoint, -5f, GeocodeSearch.AMAP)
        geocoderSearch.getFromLocationAsyn(query)

    }


    /**
     * Returning false leaves the event unconsumed, so the map's default marker handling also runs
     * after this toggle.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (marker.isInfoWindowShown) {
            marker.hideInfoWindow()
        } else {
            marker.showInfoWindow()
        }
        return false
    }

    /**
     * Set in activate; deactivate relies on activate having run first.
     */
    private lateinit var mListener: LocationSource.OnLocationChangedListener
    private lateinit var mLocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    private lateinit var location: AMapLocation
    /**
     * Builds a new client each time: high accuracy, addresses included, repeated fixes every 20
     * 000 ms, active Wi-Fi scans and no mock locations.
     */
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        mListener = onLocationChangedListener
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient.setLocationListener(this)
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.isNeedAddress = true
        //设置是否只定位一次
        mLocationOption.isOnceLocation = false
        mLocationOption.isWifiActiveScan = true
        mLocationOption.isMockEnable = false
        //设置定位间隔
        mLocationOption.interval = 20000
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.startLocation()
    }

    /**
     * Stops and destroys the client; a later activate creates a new one.
     */
    override fun deactivate() {
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

    private lateinit var mGPSMarker: Marker
    private lateinit var aMap: AMap

    /**
     * 把 Marker 放到屏幕中心并显示信息窗口
     */
    private fun addMarkerInScreenCenter() {
        // The marker is pinned to the screen pixel of the camera target, so it stays at that spot
        // on screen as the map moves beneath it.
        val latLng = aMap.cameraPosition.target
        val screenPosition = aMap.projection.toScreenLocation(latLng)
        mGPSMarker.setPositionByPixels(screenPosition.x, screenPosition.y)
        // Z-index 1 draws the marker above overlays with the default index.
        mGPSMarker.setZIndex(1f)

        mGPSMarker.showInfoWindow()
    }

    private lateinit var geocoderSearch: GeocodeSearch

    /**
     * 屏幕中心marker 跳动
     */
    private fun startJumpAnimation() {
        // Jumps the marker toward a point 125 dp above it and back. The interpolator maps time 0
        // to 0, 0.5 to 0.5 and 1 back to 0, so the peak is halfway to endLatLng, about 62.5 dp up.
        val latLng = mGPSMarker.position
        val startPoint = aMap.projection.toScreenLocation(latLng)
        // Screen y grows downward, so subtracting moves the point up.
        startPoint.y -= dip2px(this, 125f)
        val endLatLng = aMap.projection.fromScreenLocation(startPoint)
        val animation = TranslateAnimation(endLatLng)
        animation.setInterpolator {
            if (it <= 0.5) {
                (0.5f - 2 * (0.5 - it) * (0.5 - it)).toFloat()
            } else {
                (0.5f - Math.sqrt(
                    ((it - 0.5f) * (1.5f - it)).toDouble()
                )).toFloat()
            }
        }
        // 600 ms for the full rise and fall.
        animation.setDuration(600)
        mGPSMarker.setAnimation(animation)
        mGPSMarker.startAnimation()
    }

    override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {
        // 1000 is the geocoder's success code; any other answer carries no address.
        if (rCode != 1000) return
        val address = result.regeocodeAddress
        // Each removePrefix strips only when the prefix is present: with province P, city C and
        // district D, "PCD Road 5" becomes "Road 5". If C is not at the front, both C and D stay.
        var formatAddress = address.formatAddress
        // The address without its leading province, city and district.
        formatAddress = formatAddress.removePrefix(address.province).removePrefix(address.city).removePrefix(address.district)
        this.province = address.province
        this.city = address.city
        this.region = address.district
        this.address = formatAddress
    }


    /**
     * The map view needs each lifecycle event forwarded so it can release or resume its rendering.
     */
    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        map.onResume()

    }

    override fun onPause() {
        super.onPause()
        map.onPause()

    }

    /**
     * Saves the map view's state so that map.onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * onCreate reads the LAT and LON keys; the destination name uses the literal key "name".
     */
    companion object {
        const val ADDRESS = "address"
        const val CITY = "city"
        const val PROVINCE = "province"
        const val LAT = "lat"
        const val LON = "lon"
        const val REGION = "region"
        const val ADDRESS_DETAILS = "details_address"
        private const val COMMUNITY_REQ = 201

    }

    /**
     * Opens a bottom dialog with two navigation apps. The buttons are wired in onShow, when the
     * layer's views exist. Each option dismisses the dialog, then launches navigation to latLng
     * with addressName; if latLng is null nothing is launched.
     */
    fun selectNavigation() {
        AnyLayer.dialog(this)
            .contentView(R.layout.pop_select_navigation)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): android.animation.Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): android.animation.Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }

            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(it: Layer) {

                    val gaodeText = it.getView<TextView>(R.id.tv_gaode)
                    val baiduText = it.getView<TextView>(R.id.tv_baidu)
                    val cancelText = it.getView<TextView>(R.id.tv_cancel)
                    gaodeText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            it.dismiss()
                            // Inside apply, this is the LatLng, so the activity must be named as
                            // this@MapLocationActivity.
                            latLng?.apply {
                                startGaoDeNavi(this@MapLocationActivity, this,addressName)
                            }
                        }
                    })
                    baiduText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            it.dismiss()
                            latLng?.apply {
                                startBaiduMapNavi(this@MapLocationActivity, this,addressName)
                            }
                        }
                    })
                    cancelText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            it.dismiss()
                        }

                    })
                }

                override fun onDismiss(layer: Layer) {

                }
            })
            .show()
    }
}
