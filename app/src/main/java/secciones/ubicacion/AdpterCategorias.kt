/*
 * A RecyclerView adapter that lists nearby-place categories by name, all in the single text color
 * given by the caller. It forwards each tap, with the row's position, to the ClickListenerMenu and
 * keeps no selection state of its own.
 */
package secciones.ubicacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.Categoria

import mx.valrofen.R

/** The categories of places near the development, written in `color`; a tap goes to `listener`. */
class AdpterCategorias(private val categorias: MutableList<Categoria>, private val listener: ClickListenerMenu, private val context: Context, private val color: Int) : RecyclerView.Adapter<AdpterCategorias.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_categoria_ubicacion, parent, false))

    override fun getItemCount(): Int = categorias.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.lblCategoriaUbicacion.text = categorias[position].nombre
        // color is used as an ARGB color int, not a resource id, and is applied on every bind.
        holder.lblCategoriaUbicacion.setTextColor(color)
        // The position is read when tapped, not captured at bind, so it stays right after items
        // move; during removal it is NO_POSITION (-1).
        holder.itemView.setOnClickListener { listener.onClick(it, holder.adapterPosition) }
    }

    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        val lblCategoriaUbicacion: TextView = vista.findViewById(R.id.lblCategoriaUbicacion)
    }
}
