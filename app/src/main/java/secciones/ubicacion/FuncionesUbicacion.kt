package secciones.ubicacion

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

/** Opens directions to a point in Google Maps or Waze (their web pages when the app is not installed). */
class FuncionesUbicacion {
    fun abrirGoogleMaps(activity: FragmentActivity?, latitud: Double, longitud: Double) {
        if (activity == null) return
        val app = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$latitud,$longitud")).setPackage("com.google.android.apps.maps")
        if (app.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(app)
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$latitud,$longitud")))
        }
    }

    fun abrirWaze(activity: FragmentActivity?, latitud: Double, longitud: Double) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=$latitud,$longitud&navigate=yes")))
    }
}
