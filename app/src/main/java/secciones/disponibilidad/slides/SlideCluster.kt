/*
 * Pager adapters for name selectors. PaginasNombre builds one centered TextView per item, with
 * text from the subclass's nombre, and SlideCluster supplies the cluster name. The ViewPager
 * creates and removes pages through instantiateItem and destroyItem, and the returned TextView
 * itself serves as the page key.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import modelo.ClusterResumen

/** Páginas del selector de cluster (torre): el nombre de cada uno. */
class SlideCluster(context: Context, items: ArrayList<ClusterResumen>, fondoCombos: String?, fuente: Typeface?) :
    PaginasNombre<ClusterResumen>(context, items, fondoCombos, fuente) {
    override fun nombre(item: ClusterResumen) = item.nombre
}

/** Páginas de un selector: el nombre de cada elemento, sobre fondoCombos (hex sin '#') si lo hay. */
abstract class PaginasNombre<T>(
    private val context: Context,
    private val items: ArrayList<T>,
    private val fondoCombos: String?,
    private val fuente: Typeface?
) : PagerAdapter() {

    /**
     * A null result leaves the page text empty.
     */
    abstract fun nombre(item: T): String?

    override fun getCount(): Int = items.size

    /**
     * This works because instantiateItem returns the very view it adds.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val lbl = TextView(context)
        lbl.gravity = Gravity.CENTER
        lbl.text = nombre(items[position])
        lbl.typeface = fuente
        // fondoCombos must be hex without '#': "1A2B3C" becomes "#1A2B3C". A value that already
        // has '#' or is not a color makes parseColor throw.
        fondoCombos?.let { lbl.setBackgroundColor(Color.parseColor("#" + it)) }
        container.addView(lbl)
        return lbl
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the page object that instantiateItem returned.
        container.removeView(`object` as View)
    }
}
