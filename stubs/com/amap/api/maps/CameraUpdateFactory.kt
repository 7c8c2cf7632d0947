// Stand-in for AMap's 3D map camera updates (the native map renderer can't run here): changes to the camera position.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom, it.tilt, it.bearing) }

    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }
}
