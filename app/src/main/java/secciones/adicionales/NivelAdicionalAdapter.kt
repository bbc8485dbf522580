package secciones.adicionales

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import modelo.NivelAdicionalDetalle

/** Páginas del selector de niveles de adicionales: el nombre de cada uno, sobre fondoCombos (hex sin '#') si lo hay. */
class NivelAdicionalAdapter(
    private val context: Context,
    private val items: ArrayList<NivelAdicionalDetalle>,
    private val fondoCombos: String?,
    private val fuente: Typeface?
) : PagerAdapter() {

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val lbl = TextView(context)
        lbl.gravity = Gravity.CENTER
        lbl.text = items[position].nombre
        lbl.typeface = fuente
        fondoCombos?.let { lbl.setBackgroundColor(Color.parseColor("#" + it)) }
        container.addView(lbl)
        return lbl
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
