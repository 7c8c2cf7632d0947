// Stand-in for AMap's 3D map marker animations (the native map renderer can't run here): a move to a target point.
package com.amap.api.maps.model.animation

import android.view.animation.Interpolator
import com.amap.api.maps.model.LatLng

abstract class Animation {
    internal var interpolator: Interpolator? = null
    internal var duration = 250L

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }
}

class TranslateAnimation(internal val target: LatLng) : Animation()
