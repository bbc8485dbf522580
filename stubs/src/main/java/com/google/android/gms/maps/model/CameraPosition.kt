// Stand-in for Google Maps' CameraPosition: where the camera looks and its zoom.
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
