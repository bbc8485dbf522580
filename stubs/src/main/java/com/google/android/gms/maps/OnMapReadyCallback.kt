// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served here).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
