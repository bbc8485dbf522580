/*
 * Pages one ImageView per GaleriaImagenes entry of a prototype gallery in a ViewPager.
 * instantiateItem builds the image, adds it to the container and returns that same view as the
 * page key. That is why isViewFromObject compares by identity and destroyItem can cast the key
 * back to a View to remove it.
 */
package secciones.disponibilidad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import modelo.GaleriaImagenes
import modelo.Prototipo
import utilerias.Utilerias

/** Galería de imágenes del prototipo de la unidad: una imagen por página. */
class AdapterPrototipo(private val context: Context, private val imagenes: ArrayList<GaleriaImagenes>, private val prototipo: Prototipo) : PagerAdapter() {

    override fun getCount() = imagenes.size

    override fun isViewFromObject(view: View, objeto: Any) = view === objeto

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imagen = ImageView(context)
        // The gallery entry's title describes the image for accessibility; when the title is null,
        // the prototype's name is used instead.
        imagen.contentDescription = imagenes[position].titulo ?: prototipo.nombre
        Utilerias().colocarImagen(imagenes[position].imagenRef, imagen, context)
        container.addView(imagen)
        return imagen
    }

    override fun destroyItem(container: ViewGroup, position: Int, objeto: Any) {
        container.removeView(objeto as View)
    }
}
