/*
 * Binds each Menu entry's texto into an item_menu_opciones row and sends taps to the
 * ClickListenerMenu with the row's adapter position. Colour, the enabled state and the tap check
 * all read the same activo flag, so they agree for every row. The list is held by reference, so
 * callers who change menu must notify this adapter themselves.
 */
package prirefen

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import menu_principal.ClickListenerMenu
import modelo.Menu
import mx.valrofen.R

/**
 * Rows of the phone drawer. An entry with activo false is shown greyed and ignores taps.
 */
class AdapterMenuOpciones(var menu: ArrayList<Menu>, var clickListener: ClickListenerMenu, var applicationContext: Context) : RecyclerView.Adapter<AdapterMenuOpciones.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_opciones, parent, false))
    }

    override fun getItemCount(): Int {
        // The count follows the live menu list on every call.
        return menu.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menu[position]
        holder.lblOpcion.text = item.texto
        holder.lblOpcion.setTextColor(if (item.activo) Color.WHITE else Color.GRAY)
        holder.itemView.isEnabled = item.activo
    }

    inner class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var lblOpcion: TextView = vista.findViewById(R.id.lblOpcion)

        init {
            // The holder is its own listener, so the position is read when tapped, not when bound.
            vista.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // NO_POSITION shows up while a row is being removed or rebound; checking it first
            // keeps menu from being indexed with -1.
            if (adapterPosition != RecyclerView.NO_POSITION && menu[adapterPosition].activo) {
                clickListener.onClick(v, adapterPosition)
            }
        }
    }
}
