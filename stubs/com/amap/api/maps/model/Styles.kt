// Stand-in for AMap's 3D map drawing options (the native map renderer can't run here): icons, my-location style, circles.
package com.amap.api.maps.model

class BitmapDescriptor internal constructor(val resId: Int)

object BitmapDescriptorFactory {
    /**
     * Only the resource id is kept and no bitmap is decoded, unlike AMap, which loads the image
     * itself.
     */
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}

class MyLocationStyle {
    internal var icon: BitmapDescriptor? = null
    internal var fillColor = 0
    internal var strokeWidth = 1f
    internal var anchorU = 0.5f
    internal var anchorV = 0.5f

    fun myLocationIcon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun radiusFillColor(color: Int) = apply { fillColor = color }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
}

class CircleOptions {
    internal var radius = 0.0

    fun radius(radius: Double) = apply { this.radius = radius }
}

class Circle internal constructor(options: CircleOptions) {
    val radius = options.radius
}
