/*
 * Supplies dropdown rows that show the nombre of either parking units or add-ons. The esAdicional
 * flag, set once at construction, decides which of the two lists every count, item and view call
 * reads. Rows are inflated from the viewDropDownMenu layout, and a holder stored in the view's tag
 * lets recycled rows skip the label lookup.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import modelo.Adicionales
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

class AdapterEstacionamiento(val context: Context, var listItemsTxt: ArrayList<UnidadEstacionamientoDetalle>?,
                             var listAdicionalesTxt: ArrayList<Adicionales>?, val viewDropDownMenu: Int, val esAdicional: Boolean) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        // A null list counts as 0 rows.
        return if (esAdicional) listAdicionalesTxt?.count() ?: 0 else listItemsTxt?.count() ?: 0
    }

    override fun getItem(position: Int): Any? {
        // Returns the display name rather than the model object, so callers get a String or null.
        return if (esAdicional) listAdicionalesTxt?.get(position)?.nombre else listItemsTxt?.get(position)?.nombre
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so selections must be resolved by position.
        return 0
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val vh: ItemRowHolder
        // A new row is inflated only when there is none to recycle. The holder is stored in its
        // tag for reuse.
        if (convertView == null) {
            view = mInflater.inflate(viewDropDownMenu, parent, false)
            vh = ItemRowHolder(view)
            view?.tag = vh
        } else {
            view = convertView
            // The cast expects a recycled view to come from this adapter and carry its holder.
            vh = convertView?.tag as ItemRowHolder
        }

        vh.label.text = if (esAdicional) listAdicionalesTxt?.get(position)?.nombre else listItemsTxt?.get(position)?.nombre
        return view
    }

    private class ItemRowHolder(row: View?) {

        /**
         * The inflated layout must contain a TextView with id txtDropDownLabel, or this cast
         * throws.
         */
        val label: TextView = row?.findViewById(R.id.txtDropDownLabel) as TextView
    }

}
