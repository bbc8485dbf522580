/*
 * Feeds a dropdown with the nombre of either facades or additional levels, picking the list
 * through esAdicional for every adapter call. Each row comes from the viewDropDownMenu layout and
 * caches its label in a holder kept in the view's tag.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import modelo.Fachada
import modelo.NivelAdicionalDetalle

import mx.valrofen.R

class AdapterNivel(val context: Context, var listItemsTxt: List<Fachada>?,
                             var listAdicionalesTxt: List<NivelAdicionalDetalle>?, val viewDropDownMenu: Int, val esAdicional: Boolean) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        // A missing list yields an empty dropdown instead of an error.
        return if (esAdicional) listAdicionalesTxt?.count() ?: 0 else listItemsTxt?.count() ?: 0
    }

    override fun getItem(position: Int): Any? {
        // Gives the row's name, not the Fachada or NivelAdicionalDetalle itself.
        return if (esAdicional) listAdicionalesTxt?.get(position)?.nombre else listItemsTxt?.get(position)?.nombre
    }

    override fun getItemId(position: Int): Long {
        // Ids are constant 0, so only the position identifies the chosen row.
        return 0
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val vh: ItemRowHolder
        // Only a fresh row needs the findViewById lookup. Recycled rows reuse their tagged holder.
        if (convertView == null) {
            view = mInflater.inflate(viewDropDownMenu, parent, false)
            vh = ItemRowHolder(view)
            view?.tag = vh
        } else {
            view = convertView
            // The cast assumes the recycled row was built by this adapter.
            vh = convertView?.tag as ItemRowHolder
        }

        vh.label.text = if (esAdicional) listAdicionalesTxt?.get(position)?.nombre else listItemsTxt?.get(position)?.nombre
        return view
    }

    private class ItemRowHolder(row: View?) {

        /**
         * The row layout must provide a TextView with id txtDropDownLabel, or the cast fails.
         */
        val label: TextView = row?.findViewById(R.id.txtDropDownLabel) as TextView
    }

}
