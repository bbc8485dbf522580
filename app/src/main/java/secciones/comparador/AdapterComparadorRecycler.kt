/*
 * Binds each unit to a fixed-width column that shows either the add placeholder or a detail panel.
 * Detail data comes partly from the unit and partly from its prototype, looked up in prototipos.
 * Without a prototype, the specifications stay empty and the label falls back to nombreProto. Both
 * update methods replace the whole list and redraw every row, so positions sent to listener and
 * vistaEliminar refer to the latest list.
 */
package secciones.comparador

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import modelo.InfoDpto
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.cotizacion.AdapterEspecificaciones
import utilerias.Utilerias

/**
 * Unidades del comparador, una columna de ancho itemWidth cada una: nombre, prototipo, precio,
 * imagen y especificaciones del prototipo, con botón eliminar (vistaEliminar). El elemento con id
 * "Agregar" dibuja el recuadro para agregar otra unidad. Un toque en cualquier elemento va a listener.
 */
class AdapterComparadorRecycler(private var lista: ArrayList<UnidadDetalle>, private val listener: ClickListenerCompara,
                                private val context: Context, private val itemWidth: Int,
                                private val prototipos: Map<String, Prototipo>?, private val vistaEliminar: VistaEliminar) :
    RecyclerView.Adapter<AdapterComparadorRecycler.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardAgregar: View = v.findViewById(R.id.cardAgregar)
        val linearDpto: View = v.findViewById(R.id.linearDpto)
        val lblNombreDpto: TextView = v.findViewById(R.id.lblNombreDpto)
        val lblProtoDpto: TextView = v.findViewById(R.id.lblProtoDpto)
        val lblPrecioDpto: TextView = v.findViewById(R.id.lblPrecioDpto)
        val imgProtoDpto: ImageView = v.findViewById(R.id.imgProtoDpto)
        val recyclerEspecificaciones: RecyclerView = v.findViewById(R.id.recyclerEspecificacionesDpto)
        val btnEliminarDpto: View = v.findViewById(R.id.btnEliminarDpto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_comparador, parent, false)
        // A non-positive itemWidth keeps the width set in item_comparador.
        if (itemWidth > 0) v.layoutParams.width = itemWidth
        return ViewHolder(v)
    }

    override fun getItemCount() = lista.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val unidad = lista[position]
        // adapterPosition is read at click time rather than captured from position, so it stays
        // correct after rows shift; it can be NO_POSITION (-1) while a row is being removed.
        holder.itemView.setOnClickListener { listener.onClick(it, holder.adapterPosition) }
        val agregar = unidad.id == "Agregar"
        // Both visibilities are set on every bind because holders are recycled, and a holder that
        // last showed the placeholder must show the detail panel again.
        holder.cardAgregar.visibility = if (agregar) View.VISIBLE else View.GONE
        holder.linearDpto.visibility = if (agregar) View.GONE else View.VISIBLE
        if (agregar) return

        // A null or empty commercial name falls back to nombre.
        holder.lblNombreDpto.text = unidad.nombreComercial?.takeIf { it.isNotEmpty() } ?: unidad.nombre
        // With comma grouping, precio 1250000 and divisa MXN show "$1,250,000 MXN", and any
        // decimals are rounded away; with no divisa, the suffix is dropped.
        holder.lblPrecioDpto.text = "$" + DecimalFormat("#,###").format(unidad.precio) + (unidad.divisa?.let { " $it" } ?: "")
        holder.btnEliminarDpto.setOnClickListener { vistaEliminar.vistaEliminar(holder.adapterPosition) }
        val prototipo = prototipos?.get(unidad.idPrototipo)
        holder.lblProtoDpto.text = prototipo?.let { it.nombreComercial ?: it.nombre } ?: unidad.nombreProto
        Utilerias().colocarImagen(prototipo?.imagenRef, holder.imgProtoDpto, context)
        val especificaciones = ArrayList<InfoDpto>()
        // Metrajes come before características; a new layout manager and adapter are set on each
        // bind.
        prototipo?.metrajes?.let { especificaciones.addAll(it.arrayListMetrajes) }
        prototipo?.caracteristicas?.let { especificaciones.addAll(it.arrayListCaracteristicas) }
        holder.recyclerEspecificaciones.layoutManager = LinearLayoutManager(context)
        holder.recyclerEspecificaciones.adapter = AdapterEspecificaciones(especificaciones, context)
    }

    fun updateReceiptsList(nuevaLista: ArrayList<UnidadDetalle>) {
        lista = nuevaLista
        notifyDataSetChanged()
    }

    fun actualizarListado(nuevaLista: ArrayList<UnidadDetalle>) {
        lista = nuevaLista
        notifyDataSetChanged()
    }
}
