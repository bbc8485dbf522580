/*
 * Draws a unit's level plan into a LinearLayout. It builds a status-to-color map from the "Status"
 * preferences, takes the plan image from the local record or downloads it, and then replaces the
 * layout's content with a VistaMapaZoom. Touching a unit posts MensajeBus(222) with that mapping's
 * unit and level ids.
 */
package secciones.disponibilidad

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import java.io.File
import modelo.ColorStatus
import modelo.Mapping
import modelo.NivelTipoMapeo
import modelo.UnidadDetalle
import org.greenrobot.eventbus.EventBus
import utilerias.MyCallback
import utilerias.Utilerias

/** El plano del nivel de una unidad, con las unidades del mismo nivel; tocar una avisa MensajeBus(222). */
class FuncionesPlanoNivel {

    fun mostrarPlano(layout: LinearLayout, tipoMapeo: NivelTipoMapeo, context: Context, unidadesMismoNivel: List<UnidadDetalle>,
                     mappings: ArrayList<Mapping>, unidad: UnidadDetalle, desdeComparador: Boolean, activity: FragmentActivity) {
        // With no image reference, nothing is drawn and the layout is left as it was.
        val idMedia = tipoMapeo.imagenRef?.idMedia ?: return
        val status = activity.getSharedPreferences("Status", Context.MODE_PRIVATE)
        // Only statuses used on this level that have stored color JSON are parsed; the others are
        // drawn gray by VistaMapaZoom.
        val mapStatus = unidadesMismoNivel.map { it.status }.distinct().mapNotNull { s ->
            status.getString(s, null)?.let { s to Gson().fromJson(it, ColorStatus::class.java) } }.toMap()
        val dibujar = { archivo: File ->
            val vista = VistaMapaZoom(context, object : VistaMapaEvent {
                override fun vistaMapaEvent(index: Int) {
                    EventBus.getDefault().post(MensajeBus(222).apply {
                        touchNivel = true
                        idUnidad = mappings[index].idUnidad
                        idNivel = mappings[index].idNivel
                    })
                }
            })
            vista.asignaCoordenadas(mappings, archivo.path, mappings.indexOfFirst { it.idUnidad == unidad.id }, 0.0, 0.0, unidad.id, 0, null, mapStatus)
            layout.removeAllViews()
            layout.addView(vista)
            layout.visibility = View.VISIBLE
        }
        // A local file is reused when it still exists; otherwise readDataOK fetches the image and
        // calls back with the file.
        val media = Utilerias().consultaBD(tipoMapeo.imagenRef)
        if (media != null && File(media.path).exists()) dibujar(File(media.path))
        else Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(file: File) = dibujar(file)
        }, idMedia, context)
    }
}
