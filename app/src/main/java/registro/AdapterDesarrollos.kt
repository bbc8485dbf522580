/*
 * Feeds a spinner from a list of DesarrolloResumen using the platform's
 * simple_spinner_dropdown_item row. Ids are plain positions, and getItem returns the typed entry,
 * so callers need no cast.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import modelo.DesarrolloResumen

/** Spinner of the desarrollos the role allows; shows each one's nombreCorto. */
class AdapterDesarrollos(val context: Context, val desarrollos: ArrayList<DesarrolloResumen>) : BaseAdapter() {
    override fun getCount(): Int = desarrollos.size

    override fun getItem(position: Int): DesarrolloResumen = desarrollos[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The cast below relies on that platform row's root being a TextView.
        val vista = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        (vista as TextView).text = desarrollos[position].nombreCorto
        return vista
    }
}
