/*
 * Lists corporativos by name, with a check image on those whose seleccionado is true, and reports
 * each tap to a ClickListenerDesarrollo with the row position. Binding only reads seleccionado.
 * For the mark to move, the flag has to be changed elsewhere and the adapter notified.
 */
package login

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import modelo.ListaCorporativo
import mx.valrofen.R

class AdapterCoroprativo(val context: Context, val corporativos: ArrayList<ListaCorporativo>, val listener: ClickListenerDesarrollo) :
    RecyclerView.Adapter<AdapterCoroprativo.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_corporativo, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.lblCorporativo.text = corporativos[position].nombre
        // INVISIBLE rather than GONE keeps the image's space, so names line up whether or not a
        // row is selected.
        holder.imgSeleccionado.visibility = if (corporativos[position].seleccionado) View.VISIBLE else View.INVISIBLE
    }

    override fun getItemCount(): Int = corporativos.size

    inner class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        val lblCorporativo: TextView = vista.findViewById(R.id.lblCorporativo)
        val imgSeleccionado: ImageView = vista.findViewById(R.id.imgSeleccionado)

        init {
            // The click listener is set once per holder. adapterPosition is read at tap time, so
            // it follows whichever row the holder shows then, and it can be -1 during a layout
            // change.
            vista.setOnClickListener { listener.onClick(it, adapterPosition) }
        }
    }
}
