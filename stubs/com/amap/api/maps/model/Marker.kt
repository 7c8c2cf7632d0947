// Stand-in for AMap's 3D map markers (the native map renderer can't run here): position (by coordinates or screen pixels), z-index, info window, animation.
package com.amap.api.maps.model

import android.graphics.Point
import com.amap.api.maps.AMap
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation

class MarkerOptions {
    internal var anchorU = 0.5f
    internal var anchorV = 1f
    internal var icon: BitmapDescriptor? = null

    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class Marker internal constructor(private val map: AMap) {
    private var latLng = LatLng(0.0, 0.0)
    private var pixel: Point? = null
    private var zIndex = 0f
    private var animation: Animation? = null

    /** A marker set by pixels stays on that screen point, so its coordinates follow the camera. */
    val position: LatLng
        get() = pixel?.let { map.projection.fromScreenLocation(it) } ?: latLng

    var isInfoWindowShown = false
        private set

    fun setPositionByPixels(x: Int, y: Int) {
        pixel = Point(x, y)
    }

    fun getZIndex() = zIndex

    fun setZIndex(zIndex: Float) {
        this.zIndex = zIndex
    }

    fun showInfoWindow() {
        isInfoWindowShown = map.showInfoWindow(this)
    }

    fun hideInfoWindow() {
        map.hideInfoWindow(this)
        isInfoWindowShown = false
    }

    fun setAnimation(animation: Animation) {
        this.animation = animation
    }

    /** No frames are drawn: the marker goes straight to where the animation ends. */
    fun startAnimation() {
        val a = animation as? TranslateAnimation ?: return
        val f = a.interpolator?.getInterpolation(1f) ?: 1f
        val from = position
        val end = LatLng(
            from.latitude + (a.target.latitude - from.latitude) * f,
            from.longitude + (a.target.longitude - from.longitude) * f
        )
        if (pixel != null) pixel = map.projection.toScreenLocation(end) else latLng = end
        if (isInfoWindowShown) map.showInfoWindow(this)
    }
}
