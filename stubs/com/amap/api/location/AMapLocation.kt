// Stand-in for AMap's location SDK fix (no positioning device here): one position report with its address.
package com.amap.api.location

import android.location.Location

class AMapLocation internal constructor(
    lat: Double,
    lon: Double,
    val city: String,
    val district: String,
    val street: String,
    val streetNum: String,
    val address: String,
    val errorCode: Int = 0
) : Location("lbs") {
    init {
        latitude = lat
        longitude = lon
    }
}
