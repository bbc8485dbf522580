/*
 * Builds a full-screen pager from the JSON array in the "map" extra: each object becomes a
 * GaleriaImagenes, the list is sorted by orden and handed to AdapterPrototipo with a new
 * Prototipo.
 */
package secciones.disponibilidad.galeria_imagenes_dpto

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Prototipo
import org.json.JSONArray
import secciones.disponibilidad.AdapterPrototipo

/** Imágenes de las galerías mini de la unidad (extra "map": [{idMedia, titulo, categoria, orden}]), por orden. */
class GaleriaImagenesDpto : AppCompatActivity() {

    lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this)
        setContentView(pager)
        // A missing extra parses as an empty array, which gives an empty pager.
        val json = JSONArray(intent.getStringExtra("map") ?: "[]")
        val imagenes = (0 until json.length()).map { json.getJSONObject(it) }.map { o ->
            GaleriaImagenes().apply {
                titulo = o.optString("titulo")
                categoria = o.optString("categoria")
                // optInt gives 0 when orden is absent, so such entries sort first, and sortedBy
                // keeps array order among ties.
                orden = o.optInt("orden")
                // Entries without idMedia get a null imagenRef.
                imagenRef = if (o.has("idMedia")) ImagenRef().apply { idMedia = o.getString("idMedia") } else null
            }
        }.sortedBy { it.orden }
        pager.adapter = AdapterPrototipo(this, ArrayList(imagenes), Prototipo())
    }
}
