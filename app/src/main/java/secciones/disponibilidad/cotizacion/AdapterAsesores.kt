/*
 * Adapts a list of Asesor objects to a spinner. It inflates view_drop_down_menu only when no row
 * is recycled and writes each adviser's name; getItem returns the Asesor itself and the item id is
 * the position.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import modelo.Asesor
import mx.valrofen.R

/** Spinner de asesores del cotizador: muestra el nombre de cada asesor. */
class AdapterAsesores(context: Context, var listItemsTxt: ArrayList<Asesor>) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
        view.findViewById<TextView>(R.id.txtDropDownLabel).text = listItemsTxt[position].nombre.toString()
        return view
    }

    override fun getItem(position: Int): Asesor = listItemsTxt[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Counts are read from listItemsTxt on each call, so after replacing or changing it, the
     * adapter must be notified for the spinner to follow.
     */
    override fun getCount(): Int = listItemsTxt.size
}
