/*
 * Builds one page per string, each a centered white TextView with the optional font and
 * background. The ViewPager adds and removes pages through instantiateItem and destroyItem, using
 * the TextView itself as the page key.
 */
package secciones.disponibilidad.slides

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/** Páginas de un solo texto (combos de cluster, fachada y prototipo), sobre el color fondo ("RRGGBB"). */
open class SlideTextos(private val activity: Activity, private val textos: List<String?>, private val fondo: String?, private val fuente: Typeface?) : PagerAdapter() {

    override fun getCount() = textos.size

    /**
     * The identity check is valid because instantiateItem returns the view it added.
     */
    override fun isViewFromObject(view: View, objeto: Any) = view === objeto

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val texto = TextView(activity)
        texto.text = textos[position]
        texto.gravity = Gravity.CENTER
        texto.setTextColor(Color.WHITE)
        // A null font leaves the TextView's default typeface.
        fuente?.let { texto.typeface = it }
        // The leading '#' is optional: "1A2B3C" and "#1A2B3C" both become "#1A2B3C".
        fondo?.let { texto.setBackgroundColor(Color.parseColor("#" + it.removePrefix("#"))) }
        container.addView(texto)
        return texto
    }

    override fun destroyItem(container: ViewGroup, position: Int, objeto: Any) {
        container.removeView(objeto as View)
    }
}
