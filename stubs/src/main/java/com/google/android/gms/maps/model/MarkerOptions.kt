// Stand-in for Google Maps' MarkerOptions: the position and icon of a marker to add.
package com.google.android.gms.maps.model

class MarkerOptions {
    private var posicion: LatLng? = null
    private var icono: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions { posicion = latLng; return this }
    fun icon(icon: BitmapDescriptor?): MarkerOptions { icono = icon; return this }
    fun getPosition() = posicion
    fun getIcon() = icono
}
