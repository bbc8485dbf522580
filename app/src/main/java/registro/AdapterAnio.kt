/*
 * Each row shows the year at its position as plain text. getItemId returns the year itself, so a
 * repeated year gives a repeated id.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import mx.valrofen.R

/** Spinner de años (renglón view_drop_down_menu). */
class AdapterAnio(context: Context, private val anios: ArrayList<Int>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is only given new text, not inflated again.
        val view = convertView ?: inflater.inflate(R.layout.view_drop_down_menu, parent, false)
        view.findViewById<TextView>(R.id.txtDropDownLabel).text = anios[position].toString()
        return view
    }

    override fun getItem(position: Int): Any = anios[position]
    override fun getItemId(position: Int): Long = anios[position].toLong()
    override fun getCount(): Int = anios.size
}
