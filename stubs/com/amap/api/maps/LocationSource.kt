// Stand-in for AMap's 3D map location source (the native map renderer can't run here): the app feeds the map its fixes.
package com.amap.api.maps

import android.location.Location

interface LocationSource {
    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
    }

    fun activate(listener: OnLocationChangedListener)
    fun deactivate()
}
