/*
 * Tracks the selected level page, 0..ultimo, for a ViewPager and its two arrows. The lanzar
 * methods step and move the pager, and actualizarNivel only records an index. Every call ends in
 * actualizaBotonesNivel.
 */
package secciones.estacuinamiento

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

/**
 * Como PagerPrototipo: guarda la página elegida (0..ultimo) y muestra u oculta las flechas.
 */
class PagerNivel(
    var seleccionado: Int,
    var ultimo: Int,
    var pager: ViewPager,
    var imgBack: ImageView,
    var imgNext: ImageView
) {

    fun actualizarNivel(seleccionado: Int) {
        this.seleccionado = seleccionado
        actualizaBotonesNivel()
    }

    fun lanzarDerechaNivel() {
        // At the last page, a right step changes nothing but still refreshes the arrows.
        if (seleccionado < ultimo) {
            seleccionado++
            pager.currentItem = seleccionado
        }
        actualizaBotonesNivel()
    }

    fun lanzarIzquierdaNivel() {
        if (seleccionado > 0) {
            seleccionado--
            pager.currentItem = seleccionado
        }
        actualizaBotonesNivel()
    }

    fun actualizaBotonesNivel() {
        // Example: with ultimo 3, page 3 shows back and hides next, and page 0 does the reverse.
        imgBack.visibility = if (seleccionado == 0) View.INVISIBLE else View.VISIBLE
        imgNext.visibility = if (seleccionado >= ultimo) View.INVISIBLE else View.VISIBLE
    }
}
