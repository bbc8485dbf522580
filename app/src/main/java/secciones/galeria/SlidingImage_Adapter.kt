/*
 * Builds one ImageView page per gallery image, fitted inside the page. Utilerias.colocarImagen
 * loads the picture from the image's reference. The ViewPager adds and removes pages through
 * instantiateItem and destroyItem, with the view itself as the page key.
 */
package secciones.galeria

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import modelo.GaleriaImagenes

import utilerias.Utilerias

/** The gallery's pages: one image each, from its Media file. */
class SlidingImage_Adapter(private val context: Context, private val imagenes: List<GaleriaImagenes>) : PagerAdapter() {

    override fun getCount(): Int = imagenes.size

    /**
     * This matches because instantiateItem returns the same ImageView it adds.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imagen = ImageView(context)
        imagen.scaleType = ImageView.ScaleType.FIT_CENTER
        Utilerias().colocarImagen(imagenes[position].imagenRef, imagen, context)
        container.addView(imagen)
        return imagen
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
