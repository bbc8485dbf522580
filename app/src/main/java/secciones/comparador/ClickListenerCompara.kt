package secciones.comparador

import android.view.View

/** Toque en un elemento del comparador (index = posición en la lista). */
interface ClickListenerCompara {
    fun onClick(vista: View, index: Int)
}
