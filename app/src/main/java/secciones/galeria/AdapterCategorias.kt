/*
 * A RecyclerView adapter that lists gallery categories by name. Selection lives in each
 * CategoriaGaleria's seleccionado flag, so the caller must change those flags and notify the
 * adapter for the fading to update. Taps go to the ClickListenerMenu with the row's current
 * position.
 */
package secciones.galeria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.CategoriaGaleria

import mx.valrofen.R

/** The gallery's categories; the selected one is drawn opaque, the others faded. */
class AdapterCategorias(private val categorias: MutableList<CategoriaGaleria>, private val listener: ClickListenerMenu, private val activity: FragmentActivity) : RecyclerView.Adapter<AdapterCategorias.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_categoria_galeria, parent, false))

    override fun getItemCount(): Int = categorias.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.lblCategoria.text = categorias[position].nombre
        holder.lblCategoria.alpha = if (categorias[position].seleccionado) 1F else 0.5F
        // adapterPosition is read at tap time, so it reflects moves since binding; while the item
        // is being removed it is NO_POSITION (-1).
        holder.itemView.setOnClickListener { listener.onClick(it, holder.adapterPosition) }
    }

    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        val lblCategoria: TextView = vista.findViewById(R.id.lblCategoria)
    }
}
