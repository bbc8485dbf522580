package secciones.disponibilidad.slides

import android.graphics.Typeface
import androidx.fragment.app.FragmentActivity
import modelo.Fachada

/** Páginas con el nombre de cada fachada del cluster. */
class SlideFachada(activity: FragmentActivity, fachadas: ArrayList<Fachada>, fondo: String?, fuente: Typeface?) :
    SlideTextos(activity, fachadas.map { it.nombre }, fondo, fuente)
