// Stand-in for AMap's 3D map controller (the native map renderer can't run here): keeps camera, markers, circles and listeners, answers projection calls and calls the app's listeners.
package com.amap.api.maps

import android.graphics.Point
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

class AMap internal constructor(private val view: MapView) {

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnMapLoadedListener {
        fun onMapLoaded()
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)
        fun onCameraChangeFinish(position: CameraPosition)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    private val handler = Handler(Looper.getMainLooper())
    private val markers = mutableListOf<Marker>()
    private val circles = mutableListOf<Circle>()
    private val infoWindows = mutableMapOf<Marker, View>()
    private var mapLoadedListener: OnMapLoadedListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var locationSource: LocationSource? = null
    private var sourceActive = false

    var cameraPosition = CameraPosition(LatLng(39.908692, 116.397477), 10f, 0f, 0f)
        private set
    val uiSettings = UiSettings()
    val projection = Projection(this, view)
    var myLocationStyle: MyLocationStyle? = null

    /** The last fix the app's location source gave the map. */
    var myLocation: Location? = null
        private set

    /**
     * Turning it on only activates the app's LocationSource and keeps its fixes in myLocation; no
     * location dot is drawn, unlike on AMap's map.
     */
    var isMyLocationEnabled = false
        set(value) {
            field = value
            updateLocationSource()
        }

    fun setOnMapLoadedListener(listener: OnMapLoadedListener) {
        mapLoadedListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener) {
        mapClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter) {
        infoWindowAdapter = adapter
    }

    fun setLocationSource(source: LocationSource) {
        if (sourceActive) locationSource?.deactivate()
        sourceActive = false
        locationSource = source
        updateLocationSource()
    }

    /**
     * options is not passed to the Marker, so nothing set in MarkerOptions reaches it, whereas
     * AMap's addMarker builds the marker from them.
     */
    fun addMarker(options: MarkerOptions) = Marker(this).also { markers.add(it) }

    fun addCircle(options: CircleOptions) = Circle(options).also { circles.add(it) }

    fun moveCamera(update: CameraUpdate) {
        val position = update.apply(cameraPosition)
        cameraPosition = position
        cameraChangeListener?.onCameraChange(position)
        handler.post { cameraChangeListener?.onCameraChangeFinish(position) }
    }

    private fun updateLocationSource() {
        val source = locationSource ?: return
        if (isMyLocationEnabled && !sourceActive) {
            sourceActive = true
            source.activate(object : LocationSource.OnLocationChangedListener {
                override fun onLocationChanged(location: Location) {
                    myLocation = location
                }
            })
        } else if (!isMyLocationEnabled && sourceActive) {
            sourceActive = false
            source.deactivate()
        }
    }

    internal fun loaded() {
        mapLoadedListener?.onMapLoaded()
    }

    internal fun destroy() {
        isMyLocationEnabled = false
    }

    /** A tap on the map view: the marker under it if any, else the map point. */
    internal fun click(x: Int, y: Int) {
        val slop = 24 * view.resources.displayMetrics.density
        val hit = markers.sortedByDescending { it.getZIndex() }.firstOrNull {
            val p = projection.toScreenLocation(it.position)
            abs(p.x - x) <= slop && abs(p.y - y) <= slop
        }
        if (hit != null) markerClickListener?.onMarkerClick(hit)
        else mapClickListener?.onMapClick(projection.fromScreenLocation(Point(x, y)))
    }

    /** Shows the adapter's view for the marker above its screen point; false when there is none. */
    internal fun showInfoWindow(marker: Marker): Boolean {
        hideInfoWindow(marker)
        val window = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) } ?: return false
        val p = projection.toScreenLocation(marker.position)
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        window.translationX = (p.x - window.measuredWidth / 2).toFloat()
        window.translationY = (p.y - window.measuredHeight).toFloat()
        view.addView(window, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.START))
        infoWindows[marker] = window
        return true
    }

    internal fun hideInfoWindow(marker: Marker) {
        infoWindows.remove(marker)?.let { view.removeView(it) }
    }
}

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = false
}

/** A flat mapping around the camera target: 256 * 2^zoom pixels for 360 degrees, north up. */
class Projection internal constructor(private val map: AMap, private val view: View) {
    /**
     * Latitude uses the same scale as longitude and tilt is ignored, whereas AMap's Mercator
     * projection stretches latitudes, so screen points drift from the real map's the farther they
     * are from the target.
     */
    private fun scale() = 256.0 * 2.0.pow(map.cameraPosition.zoom.toDouble()) / 360.0

    fun toScreenLocation(latLng: LatLng): Point {
        val target = map.cameraPosition.target
        val k = scale()
        return Point(
            (view.width / 2 + (latLng.longitude - target.longitude) * k).roundToInt(),
            (view.height / 2 - (latLng.latitude - target.latitude) * k).roundToInt()
        )
    }

    fun fromScreenLocation(point: Point): LatLng {
        val target = map.cameraPosition.target
        val k = scale()
        return LatLng(
            target.latitude - (point.y - view.height / 2) / k,
            target.longitude + (point.x - view.width / 2) / k
        )
    }
}
