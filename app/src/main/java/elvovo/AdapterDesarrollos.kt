package elvovo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import modelo.Desarrollo
import modelo.DesarrolloResumen

import mx.valrofen.R

/**
 * Rows of the download picker: the name, a mark on the downloaded ones, and a tap that toggles the
 * development in the selection kept by the VistaDesarrollo.
 */
class AdapterDesarrollos(var items: ArrayList<Desarrollo>, var clickListener: ClickListenerDesarrollo, var vista: VistaDesarrollo) : RecyclerView.Adapter<AdapterDesarrollos.ViewHolder>() {

    private val seleccionados = HashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lista_desarrollos, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lists hand in the corporativo's summaries, which carry the id and the downloaded mark.
        val desarrollo = items[position] as DesarrolloResumen
        holder.chkDesarrollo.text = desarrollo.nombreCorto
        holder.chkDesarrollo.isChecked = seleccionados.contains(desarrollo.id)
        holder.lblDescargado.visibility = if (desarrollo.descargado) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { v ->
            if (!seleccionados.remove(desarrollo.id)) seleccionados.add(desarrollo.id)
            holder.chkDesarrollo.isChecked = seleccionados.contains(desarrollo.id)
            vista.vistaDesarrollo(desarrollo.id)
            clickListener.onClick(v, holder.adapterPosition)
        }
    }

    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        val chkDesarrollo: CheckBox = vista.findViewById(R.id.chkDesarrollo)
        val lblDescargado: TextView = vista.findViewById(R.id.lblDescargado)
    }
}
