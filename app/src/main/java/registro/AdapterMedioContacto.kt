/*
 * Feeds a spinner from a list of MediosContacto using the platform's simple_spinner_dropdown_item
 * row. Ids are plain positions, and getItem returns the typed entry, so callers need no cast.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import modelo.MediosContacto

/** Spinner of the corporativo's medios de contacto; shows each one's nombre. */
class AdapterMedioContacto(val context: Context, val medios: ArrayList<MediosContacto>) : BaseAdapter() {
    override fun getCount(): Int = medios.size

    override fun getItem(position: Int): MediosContacto = medios[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The cast below relies on that platform row's root being a TextView.
        val vista = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        (vista as TextView).text = medios[position].nombre
        return vista
    }
}
