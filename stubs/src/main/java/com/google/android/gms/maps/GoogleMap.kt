// Stand-in for Google Maps' GoogleMap (a renderer, not served here): draws nothing; keeps the settings,
// the camera position and the markers added, so the code runs and they can be read back.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    class UiSettings {
        var isZoomControlsEnabled = false
    }

    var mapType = MAP_TYPE_NORMAL
    var isTrafficEnabled = false
    var isIndoorEnabled = true
    var isBuildingsEnabled = true
    val uiSettings = UiSettings()
    var mapStyle: MapStyleOptions? = null
        private set
    var infoWindowAdapter: InfoWindowAdapter? = null
        private set
    var cameraPosition = CameraPosition(com.google.android.gms.maps.model.LatLng(0.0, 0.0), 2F)
        private set
    val markers = ArrayList<Marker>()

    /**
     * Always returns true and never parses the JSON, whereas the real map returns false when the
     * style cannot be applied.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /**
     * Sets the new position at once with no animation, unlike the real map.
     */
    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.aplicar(cameraPosition)
    }

    fun moveCamera(update: CameraUpdate) = animateCamera(update)

    fun addMarker(options: MarkerOptions): Marker = Marker(options.getPosition(), options.getIcon()).also { markers.add(it) }

    fun clear() = markers.clear()

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}
