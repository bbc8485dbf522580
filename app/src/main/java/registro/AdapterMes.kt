/*
 * Row i shows meses[i] and has id i, so a selection's id is its zero-based index: the third name
 * gives 2.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import mx.valrofen.R

/** Spinner de meses por nombre (renglón view_drop_down_menu). */
class AdapterMes(context: Context, private val meses: Array<String>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is only given new text, not inflated again.
        val view = convertView ?: inflater.inflate(R.layout.view_drop_down_menu, parent, false)
        view.findViewById<TextView>(R.id.txtDropDownLabel).text = meses[position]
        return view
    }

    override fun getItem(position: Int): Any = meses[position]
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getCount(): Int = meses.size
}
