package secciones.adicionales

import android.content.Context
import android.graphics.Typeface
import modelo.NivelAdicionalDetalle
import secciones.disponibilidad.slides.PaginasNombre

/** Páginas del selector de niveles de adicionales: el nombre de cada uno. */
class NivelAdicionalAdapter(context: Context, items: ArrayList<NivelAdicionalDetalle>, fondoCombos: String?, fuente: Typeface?) :
    PaginasNombre<NivelAdicionalDetalle>(context, items, fondoCombos, fuente) {
    override fun nombre(item: NivelAdicionalDetalle) = item.nombre
}
