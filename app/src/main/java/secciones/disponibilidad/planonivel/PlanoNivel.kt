/*
 * Shows a level plan image in a zoomable VistaMapaZoom, with at most one polygon for the unit. The
 * media id comes from the intent. The file path is looked up locally first and downloaded through
 * Utilerias.readDataOK when missing. Either way, the same lambda passes the path to the view.
 */
package secciones.disponibilidad.planonivel

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import modelo.ImagenRef
import modelo.Mapping
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import utilerias.MyCallback
import utilerias.Utilerias

/** Plano del nivel (extra "rutaPlanoNivel": idMedia) con la unidad ("coordenadasUnidad") marcada. */
class PlanoNivel : AppCompatActivity(), VistaMapaEvent {

    lateinit var vista: VistaMapaZoom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contenedor = FrameLayout(this)
        setContentView(contenedor)
        vista = VistaMapaZoom(this, this)
        contenedor.addView(vista)
        // Without the media id, the activity stays on the empty view that was already added.
        val idMedia = intent.getStringExtra("rutaPlanoNivel") ?: return
        val coordenadas = intent.getStringExtra("coordenadasUnidad")
        // When the "coordenadasUnidad" extra is absent, the plan is drawn with no polygon.
        val mostrar = { archivo: File ->
            val unidad = if (coordenadas != null) arrayListOf(Mapping(coordenadas, "unidad")) else ArrayList()
            vista.asignaCoordenadas(unidad, archivo.path, 0, 0.0, 0.0, "unidad", 0, null, mapOf())
        }
        val media = Utilerias().consultaBD(ImagenRef().apply { this.idMedia = idMedia })
        // Both the lookup result and the file on disk are checked, so a result whose file is gone
        // also falls back to the download.
        if (media != null && File(media.path).exists()) mostrar(File(media.path))
        else Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(file: File) = mostrar(file)
        }, idMedia, this)
    }

    /**
     * Taps on the plan are ignored.
     */
    override fun vistaMapaEvent(index: Int) {}
}
