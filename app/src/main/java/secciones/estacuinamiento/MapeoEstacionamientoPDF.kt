package secciones.estacuinamiento

import androidx.fragment.app.FragmentActivity

import modelo.Mapping

/** El plano de un nivel para el PDF: sin toques; marca la unidad cuyo idUnidad es el id dado. */
class MapeoEstacionamientoPDF(activity: FragmentActivity?) : MapeoEstacionamiento(activity!!, null) {

    fun asignaCoordenadas(coordenadas: ArrayList<Mapping>, path: String, offsetX: Double, offsetY: Double, mar: Int, id: String) {
        asignaCoordenadas(coordenadas, path, -1, offsetX, offsetY, mar, id)
    }
}
