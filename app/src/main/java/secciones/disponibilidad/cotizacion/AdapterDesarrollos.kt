/*
 * Adapts DesarrolloResumen entries to a spinner built from view_drop_down_menu rows. The row label
 * is taken from getItem, so what is shown and what is returned always match.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import modelo.DesarrolloResumen
import mx.valrofen.R

/** Spinner de desarrollos del cotizador: muestra (y getItem devuelve) el nombre de cada desarrollo. */
class AdapterDesarrollos(context: Context, var listItemsTxt: ArrayList<DesarrolloResumen>) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
        view.findViewById<TextView>(R.id.txtDropDownLabel).text = getItem(position)
        return view
    }

    /**
     * A null name becomes an empty string, giving a blank row.
     */
    override fun getItem(position: Int): String = listItemsTxt[position].nombre ?: ""

    /**
     * Every id is 0, so a selection must be read by position.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = listItemsTxt.size
}
