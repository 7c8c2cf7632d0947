// Stand-in for AMap's 3D map coordinate (the native map renderer can't run here): a latitude/longitude pair.
package com.amap.api.maps.model

class LatLng(val latitude: Double, val longitude: Double) {
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}
