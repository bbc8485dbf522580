// Stand-in for Google Maps' MapStyleOptions: the style JSON of the map.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic fun loadRawResourceStyle(context: Context?, resourceId: Int) =
            MapStyleOptions(context!!.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
