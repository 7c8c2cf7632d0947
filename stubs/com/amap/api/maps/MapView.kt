// Stand-in for AMap's 3D MapView (the native map renderer can't run here): a plain view holding the AMap; taps go to markers or the map.
package com.amap.api.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(this)
    private var resumed = false
    private var loaded = false

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val c = savedInstanceState?.getDoubleArray(CAMERA) ?: return
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(c[0], c[1]), c[2].toFloat(), 0f, 0f)))
    }

    fun onResume() {
        resumed = true
        checkLoaded()
    }

    fun onPause() {
        resumed = false
    }

    fun onSaveInstanceState(outState: Bundle) {
        val p = map.cameraPosition
        outState.putDoubleArray(CAMERA, doubleArrayOf(p.target.latitude, p.target.longitude, p.zoom.toDouble()))
    }

    fun onDestroy() {
        resumed = false
        map.destroy()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        checkLoaded()
    }

    /** The map counts as loaded once it is both resumed and laid out. */
    private fun checkLoaded() {
        if (loaded || !resumed || width == 0) return
        loaded = true
        post { map.loaded() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) map.click(event.x.toInt(), event.y.toInt())
        return true
    }

    private companion object {
        const val CAMERA = "amap.camera"
    }
}
