/*
 * Shows CotizacionLocal records in a RecyclerView, one row per record with cluster and unit,
 * candidate name and creation date, and lets the user search them by text. The adapter keeps the
 * full list fixed and binds rows from a second, filtered list, which the Filter rebuilds off the
 * UI thread and swaps in before redrawing. Tapping either of a row's two icons greys that icon,
 * restores the icon greyed before, and reports the record to the listener with code 1 or 2. At
 * most one icon is highlighted at a time, tracked in one field shared by all rows.
 */
package secciones.disponibilidad.cotizacion2

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import modelo.CotizacionLocal

import mx.valrofen.R

class AdapterCotizaciones(
    private val context: Context,
    private val contactList: List<CotizacionLocal>,
    private val listener: ContactsAdapterListener
) : RecyclerView.Adapter<AdapterCotizaciones.MyViewHolder>(), Filterable {

    /**
     * Points at a view rather than a position because row views are recycled; null means no icon
     * is highlighted.
     */
    private var opcSeleccionada: ImageView? = null
    /**
     * Starts as the full list, so every record shows until a filter runs; getItemCount and
     * onBindViewHolder read only this list.
     */
    private var contactListFiltered: List<CotizacionLocal> = contactList

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var lblUnidad: TextView = view.findViewById(R.id.item_cotizacionLocal_unidad)
        var lblNombre: TextView = view.findViewById(R.id.item_cotizacionLocal_nombre)
        var lblFecha: TextView = view.findViewById(R.id.item_cotizacionLocal_fecha)
        var imgNumActual: ImageView = view.findViewById(R.id.item_cotizacionLocal_numActual)
        var imgResCotizacon: ImageView = view.findViewById(R.id.item_cotizacionLocal_RespCotizacion)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cotizacionlocal, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position indexes the filtered list, not contactList.
        val contact = contactListFiltered[position]
        // For example, cluster "Norte" and unit "A1" show as "Norte / A1".
        holder.lblUnidad.text = "${contact.nombreCluster} / ${contact.nombreUnidad}"
        holder.lblNombre.text = contact.nombreCandidato

        val date = contact.fechaAlta
        // The date label is written only when the record has a creation date.
        if (date != null) {
            val sdf = SimpleDateFormat("dd/MM/yyyy h:mm")
            val format = sdf.format(date.toDate())
            holder.lblFecha.text = format
        }

        // A recycled row drops the highlight it showed for the row it held before.
        if (opcSeleccionada == holder.imgNumActual || opcSeleccionada == holder.imgResCotizacon) {
            opcSeleccionada?.setBackgroundColor(context.resources.getColor(R.color.grisClaro))
            opcSeleccionada = null
        }

        // Each bind installs a new listener, so a tap reports the record currently bound to this
        // holder.
        holder.imgNumActual.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("click","imgNumActual")
                // Restoring the previous icon first keeps at most one grey icon across the list.
                opcSeleccionada?.setBackgroundColor(context.resources.getColor(R.color.grisClaro))
                holder.imgNumActual.setBackgroundColor(context.resources.getColor(R.color.grisDos))
                opcSeleccionada = holder.imgNumActual
                // Code 1 tells the listener the first icon was tapped.
                listener.onContactSelected(contact,1)
            }
        })

        holder.imgResCotizacon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("click","imgResCotizacon")
                opcSeleccionada?.setBackgroundColor(context.resources.getColor(R.color.grisClaro))
                holder.imgResCotizacon.setBackgroundColor(context.resources.getColor(R.color.grisDos))
                opcSeleccionada = holder.imgResCotizacon
                // Code 2 tells the listener the second icon was tapped.
                listener.onContactSelected(contact,2)
            }
        })
    }

    override fun getItemCount(): Int {
        return contactListFiltered.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query shows every item again. This runs on the filter's worker thread,
                // so the shown list is replaced only in publishResults, on the UI thread.
                val filtrada = if (charString.isEmpty()) {
                    contactList
                } else {
                    val filteredList = ArrayList<CotizacionLocal>()
                    for (contact in contactList) {
                        // Case-insensitive substring match on any of four fields; for example, the
                        // query "ANA" keeps a candidate named "Mariana".
                        if (contact.nombreCandidato.toLowerCase().contains(charString.toLowerCase()) ||
                            contact.correoCandidato.toLowerCase().contains(charString.toLowerCase()) ||
                            contact.nombreUnidad.toLowerCase().contains(charString.toLowerCase()) ||
                            contact.nombreCluster.toLowerCase().contains(charString.toLowerCase())
                        ) {
                            filteredList.add(contact)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtrada
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Replaces the shown list and redraws every row; contactList itself is never
                // changed.
                contactListFiltered = filterResults.values as ArrayList<CotizacionLocal>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter to act on a tapped icon.
     */
    interface ContactsAdapterListener {
        fun onContactSelected(contact: CotizacionLocal, tipo: Int)
    }
}
