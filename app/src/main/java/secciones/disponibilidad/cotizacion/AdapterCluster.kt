/*
 * Adapts ClusterResumen entries to a spinner with a row layout chosen by the caller. That layout
 * must contain txtDropDownLabel, which shows each cluster's name.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import modelo.ClusterResumen
import mx.valrofen.R

/** Spinner de torres: muestra el nombre de cada ClusterResumen con el renglón layout. */
class AdapterCluster(context: Context, var listItemsTxt: ArrayList<ClusterResumen>, private val layout: Int) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: mInflater.inflate(layout, parent, false)
        view.findViewById<TextView>(R.id.txtDropDownLabel).text = listItemsTxt[position].nombre
        return view
    }

    /**
     * Returns the name rather than the ClusterResumen, so callers that need the cluster look it up
     * in listItemsTxt by position.
     */
    override fun getItem(position: Int): Any = listItemsTxt[position].nombre

    /**
     * Every id is 0, so the position is the only way to tell rows apart.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = listItemsTxt.size
}
