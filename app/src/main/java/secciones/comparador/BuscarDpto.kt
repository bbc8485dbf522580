package secciones.comparador

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.Prototipo
import mx.valrofen.R
import utilerias.Utilerias

/**
 * Diálogo para elegir una unidad a comparar: primero el cluster (por orden), luego sus unidades
 * (documento Desarrollos/{id}/Clusters/{cluster}). La unidad elegida se guarda en
 * "DepartamentosComparar" y se entrega al listener con agregar = true.
 */
class BuscarDpto(private val listener: DepartamentoSeleccionado) {

    fun inicio(clusters: Map<String, ClusterResumen>, idDesarrollo: String, activity: FragmentActivity?, context: Context,
               prototipos: Map<String, Prototipo>?, desdeDisponibilidad: Boolean) {
        if (activity == null) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.buscar_dpto)
        val lblTitulo = dialog.findViewById<TextView>(R.id.lblTituloBuscar)
        val recycler = dialog.findViewById<RecyclerView>(R.id.recyclerBuscar)
        recycler.layoutManager = LinearLayoutManager(context)
        dialog.findViewById<View>(R.id.btnCerrarBuscar).setOnClickListener { dialog.dismiss() }

        val listaClusters = clusters.values.filter { it.enApp && !it.eliminado }.sortedBy { it.orden }
        lblTitulo.setText(R.string.comparador_elige_cluster)
        recycler.adapter = Filas(listaClusters.map { it.nombre }) { i ->
            val cluster = listaClusters[i]
            FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
                .collection("Desarrollos").document(idDesarrollo).collection("Clusters").document(cluster.id).get()
                .addOnSuccessListener { documento ->
                    val unidades = documento.toObject(ClusterDetalle::class.java)?.unidades.orEmpty()
                        .map { (id, unidad) -> unidad.also { it.id = id } }
                        .filter { it.activo && !it.eliminado }.sortedBy { it.orden }
                    lblTitulo.text = context.getString(R.string.comparador_elige_unidad, cluster.nombre)
                    recycler.adapter = Filas(unidades.map { it.nombreComercial?.takeIf { n -> n.isNotEmpty() } ?: it.nombre }) { j ->
                        val unidad = unidades[j]
                        prototipos?.get(unidad.idPrototipo)?.let { unidad.nombreProto = it.nombre }
                        Utilerias().agregarDptoSharedPreferences(unidad.id, activity)
                        listener.departamentoSeleccionado(unidad, true)
                        dialog.dismiss()
                    }
                }
        }
        dialog.show()
    }

    private class Filas(private val nombres: List<String>, private val alTocar: (Int) -> Unit) : RecyclerView.Adapter<Filas.Fila>() {
        class Fila(v: View) : RecyclerView.ViewHolder(v) {
            val lblNombre: TextView = v.findViewById(R.id.lblNombreBuscar)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Fila(LayoutInflater.from(parent.context).inflate(R.layout.item_buscar_dpto, parent, false))

        override fun getItemCount() = nombres.size

        override fun onBindViewHolder(holder: Fila, position: Int) {
            holder.lblNombre.text = nombres[position]
            holder.itemView.setOnClickListener { alTocar(holder.adapterPosition) }
        }
    }
}
