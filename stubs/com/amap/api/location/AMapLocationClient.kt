// Stand-in for AMap's location client (no positioning device here): reports the device position set by the system properties amap.lat / amap.lon (default 35.964749, 120.161725), with the address of the nearest place of the geocoder's table.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.geocoder.GeocodeSearch

class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    private val report = object : Runnable {
        override fun run() {
            if (!started) return
            if (option.isOnceLocation) started = false else handler.postDelayed(this, option.interval)
            listener?.onLocationChanged(fix())
        }
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        handler.removeCallbacks(report)
        started = true
        handler.post(report)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacks(report)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    /**
     * The address fields are always filled from the geocoder table, whatever option.isNeedAddress
     * says, whereas AMap's SDK omits the address when it is false.
     */
    private fun fix(): AMapLocation {
        val lat = System.getProperty("amap.lat")?.toDoubleOrNull() ?: 35.964749
        val lon = System.getProperty("amap.lon")?.toDoubleOrNull() ?: 120.161725
        val place = GeocodeSearch.nearest(lat, lon)
        return AMapLocation(lat, lon, place.city, place.district, place.street, place.streetNum, place.address)
    }
}
