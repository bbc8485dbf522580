/*
 * Supplies a dropdown of units with one TextView row per UnidadDetalle. Each row is labelled with
 * nombreComercial when it is non-null and with nombre otherwise. getView reuses a passed-in row
 * and the ItemRowHolder stored in its tag instead of inflating a new one.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import modelo.UnidadDetalle

import mx.valrofen.R

class AdapterUnidades(context: Context, var listItemsTxt: ArrayList<UnidadDetalle>) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)
    val context=context
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val vh: ItemRowHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            vh = ItemRowHolder(view)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ItemRowHolder
        }
        if(listItemsTxt[position].nombreComercial!=null) {
            vh.label.text = listItemsTxt[position].nombreComercial
        }
        else{
            vh.label.text = listItemsTxt[position].nombre
        }
        return view
    }

    /**
     * Returns the same string that getView displays, so a selection reads back as the label the
     * user saw.
     */
    override fun getItem(position: Int): Any? {
        return if(listItemsTxt[position].nombreComercial==null) listItemsTxt[position].nombre else listItemsTxt[position].nombreComercial
    }

    /**
     * Every position reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    private class ItemRowHolder(row: View) {
        val label: TextView

        init {
            this.label = row.findViewById(R.id.txtDropDownLabel) as TextView
        }
    }

}
