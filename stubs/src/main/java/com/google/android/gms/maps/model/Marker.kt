// Stand-in for Google Maps' Marker: a marker added to the map, with the object the code tags it with.
package com.google.android.gms.maps.model

class Marker(val position: LatLng?, val icon: BitmapDescriptor?) {
    var tag: Any? = null
}
