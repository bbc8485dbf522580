package secciones.ubicacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import modelo.Lugar

import mx.valrofen.R

/** The window shown over a tapped marker: the name and address of the place it is tagged with. */
class InformacionMarker(private val context: Context?) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View? {
        val lugar = marker.tag as? Lugar ?: return null
        val vista = LayoutInflater.from(context ?: return null).inflate(R.layout.informacion_marker, null)
        vista.findViewById<TextView>(R.id.lblNombreLugar).text = lugar.nombre
        vista.findViewById<TextView>(R.id.lblDireccionLugar).text = lugar.direccion
        return vista
    }
}
