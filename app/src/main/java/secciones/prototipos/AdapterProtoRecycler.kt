/*
 * Shows a flat list that mixes cluster headers, blank spacers and prototype rows. getItemViewType
 * returns 0 for a name of "Header" or "" and 1 otherwise, and onBindViewHolder branches on the
 * holder's class. A row tap gathers the prototype's specifications and images, adds the images of
 * variants found in the prototipos map, and sends them as Gson JSON extras to CompartirPrototipo.
 */
package secciones.prototipos

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import modelo.InfoDpto
import modelo.Prototipo
import mx.valrofen.R
import utilerias.Utilerias

/**
 * Lista de PrototiposID: encabezados de cluster (nombre "Header", muestra nombreCluster), huecos
 * (nombre "") y prototipos. Tocar un prototipo abre CompartirPrototipo con su nombre, metraje,
 * especificaciones e imágenes (las suyas y las de sus variantes, buscadas por id en prototipos).
 */
class AdapterProtoRecycler(private val lista: ArrayList<Prototipo>, private val context: Context,
                           private val prototipos: HashMap<String, Prototipo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Encabezado(v: View) : RecyclerView.ViewHolder(v) {
        val lblHeaderCluster: TextView = v.findViewById(R.id.lblHeaderCluster)
    }

    class Fila(v: View) : RecyclerView.ViewHolder(v) {
        val imgPrototipo: ImageView = v.findViewById(R.id.imgPrototipo)
        val lblNombrePrototipo: TextView = v.findViewById(R.id.lblNombrePrototipo)
        val lblMetrajePrototipo: TextView = v.findViewById(R.id.lblMetrajePrototipo)
    }

    /**
     * Headers and spacers share the header layout; a spacer differs only by getting empty text at
     * bind.
     */
    override fun getItemViewType(position: Int) = if (lista[position].nombre == "Header" || lista[position].nombre == "") 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) Encabezado(inflater.inflate(R.layout.item_proto_header, parent, false))
        else Fila(inflater.inflate(R.layout.item_prototipo, parent, false))
    }

    override fun getItemCount() = lista.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val proto = lista[position]
        if (holder is Encabezado) {
            // Example: a "Header" item with nombreCluster "Torre A" shows "Torre A", and a "" item
            // shows blank.
            holder.lblHeaderCluster.text = if (proto.nombre == "Header") proto.nombreCluster else ""
            return
        }
        holder as Fila
        // Follows the name choice stored in the "Prototipos" preferences, which is read again on
        // each bind.
        val nombre = FuncionesPrototipo().nombreAMostrar(proto, context)
        // Only the first metraje entry appears in the row; with none, the label is empty.
        val metraje = proto.metrajes?.arrayListMetrajes?.firstOrNull()?.texto ?: ""
        holder.lblNombrePrototipo.text = nombre
        holder.lblMetrajePrototipo.text = metraje
        Utilerias().colocarImagen(proto.imagenRef, holder.imgPrototipo, context)
        holder.itemView.setOnClickListener {
            val especificaciones = ArrayList<InfoDpto>()
            // In the list sent, metrajes come before características.
            proto.metrajes?.let { especificaciones.addAll(it.arrayListMetrajes) }
            proto.caracteristicas?.let { especificaciones.addAll(it.arrayListCaracteristicas) }
            // Only variant ids mapped to true and present in prototipos count, and other ids are
            // skipped. Example: {"p2": true, "p3": false} with p2 known adds only p2's images.
            val variantes = proto.variantes.orEmpty().filterValues { it }.keys.mapNotNull { prototipos[it] }
            // The prototype's own images come first, followed by those of each variant.
            val imagenes = (listOf(proto) + variantes).flatMap { it.imagenes?.items?.values.orEmpty() }
            // nombre and metraje were captured at bind, so a name choice changed after binding is
            // not reflected here until the row is bound again.
            context.startActivity(Intent(context, CompartirPrototipo::class.java)
                .putExtra("nombre", nombre)
                .putExtra("metraje", metraje)
                .putExtra("caracteristicasArray", Gson().toJson(especificaciones))
                .putExtra("imagenes", Gson().toJson(imagenes)))
        }
    }
}
