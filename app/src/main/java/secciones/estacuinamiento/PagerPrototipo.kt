/*
 * Keeps a ViewPager's page index in step with a pair of back and next arrow images. The two step
 * methods move the stored index by one within 0..sizePrototipo and push it to the pager, while
 * actualizarPrototipo only records an index set elsewhere. Every path ends in
 * actualizaBotonesPrototipo, which hides the back arrow at index 0 and the next arrow at index
 * sizePrototipo.
 */
package secciones.estacuinamiento

import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

class PagerPrototipo(
    var prototipoSeleccionado: Int,
    var sizePrototipo: Int,
    var pagerPrototipo: ViewPager,
    var imgBackProto: ImageView,
    var imgNextProto: ImageView
) {

    /**
     * Stores the index and refreshes the arrows but does not set the pager's currentItem.
     */
    fun actualizarPrototipo(prototipoSeleccionado: Int) {
        this.prototipoSeleccionado = prototipoSeleccionado
        actualizaBotonesPrototipo()
    }

    fun lanzarDerechaProto() {
        // The bound is inclusive, so sizePrototipo is the last index reachable: with a size of 3,
        // a step from 2 reaches 3 and a step from 3 does nothing.
        if (prototipoSeleccionado < sizePrototipo) {
            prototipoSeleccionado++
            pagerPrototipo.currentItem = prototipoSeleccionado
        }
        actualizaBotonesPrototipo()
    }

    fun lanzarIzquierdaProto() {
        if (prototipoSeleccionado > 0) {
            prototipoSeleccionado--
            pagerPrototipo.currentItem = prototipoSeleccionado
        }
        actualizaBotonesPrototipo()
    }

    fun actualizaBotonesPrototipo() {
        // Runs even when a step was blocked, so the arrows are corrected at either end.
        if (prototipoSeleccionado == 0)
            imgBackProto.visibility = View.INVISIBLE
        else
            imgBackProto.visibility = View.VISIBLE

        Log.e("lala", prototipoSeleccionado.toString() + "   " + sizePrototipo)
        if (prototipoSeleccionado == sizePrototipo)
            imgNextProto.visibility = View.INVISIBLE
        else
            imgNextProto.visibility = View.VISIBLE
    }


}
