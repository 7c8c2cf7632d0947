// Stand-in for AMap's geocoding server (not reachable here): resolves coordinates to the nearest district of a small table it ships.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import kotlin.math.cos

class GeocodeSearch(context: Context) {

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult, rCode: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener) {
        this.listener = listener
    }

    /**
     * Ignores the query's radius and coordinate type and never asks a server: any point, however
     * far away, resolves to one of the nine places below with code 1000, AMap's success code,
     * whereas AMap's real search asks its servers and can fail.
     */
    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val place = nearest(query.point.latitude, query.point.longitude)
        val address = RegeocodeAddress(place.address, place.province, place.city, place.district)
        handler.post { listener?.onRegeocodeSearched(RegeocodeResult(query, address), 1000) }
    }

    internal class Place(
        val province: String, val city: String, val district: String,
        val street: String, val streetNum: String, val lat: Double, val lon: Double
    ) {
        val address get() = province + (if (city == province) "" else city) + district + street + streetNum
    }

    companion object {
        const val AMAP = "autonavi"

        private val places = listOf(
            Place("山东省", "青岛市", "黄岛区", "长江中路", "216号", 35.9607, 120.1980),
            Place("山东省", "青岛市", "市南区", "香港中路", "8号", 36.0671, 120.4122),
            Place("山东省", "青岛市", "市北区", "辽宁路", "55号", 36.0874, 120.3748),
            Place("山东省", "青岛市", "崂山区", "海尔路", "1号", 36.1072, 120.4689),
            Place("山东省", "青岛市", "李沧区", "京口路", "28号", 36.1451, 120.4328),
            Place("山东省", "青岛市", "城阳区", "正阳路", "194号", 36.3074, 120.3963),
            Place("山东省", "济南市", "历下区", "泉城路", "180号", 36.6664, 117.0766),
            Place("北京市", "北京市", "朝阳区", "建国路", "88号", 39.9215, 116.4431),
            Place("上海市", "上海市", "浦东新区", "世纪大道", "100号", 31.2215, 121.5447)
        )

        /** The place of the table whose centre lies nearest to the given coordinates. */
        internal fun nearest(lat: Double, lon: Double): Place {
            val k = cos(Math.toRadians(lat))
            return places.minByOrNull { (it.lat - lat) * (it.lat - lat) + (it.lon - lon) * (it.lon - lon) * k * k }!!
        }
    }
}

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeAddress(val formatAddress: String, val province: String, val city: String, val district: String)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class GeocodeResult
