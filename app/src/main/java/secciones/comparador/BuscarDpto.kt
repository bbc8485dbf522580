/*
 * Offers two ways to pick a unit for comparison, both ending in listener.departamentoSeleccionado
 * with agregar true. inicio shows a dialog that reuses one list: first the filtered clusters,
 * then, after a Firestore read of the chosen cluster, its units. inicioSinFachada adds a text
 * field and a results list to root's filtro panel. It matches typed text against the unidades
 * field, which fills as each cluster query answers. Only the dialog path stores the id through
 * agregarDptoSharedPreferences.
 */
package secciones.comparador

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.FuncionesDisponibilidad
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/**
 * Diálogo para elegir una unidad a comparar: primero el cluster (por orden), luego sus unidades
 * (documento Desarrollos/{id}/Clusters/{cluster}). La unidad elegida se guarda en
 * "DepartamentosComparar" y se entrega al listener con agregar = true.
 */
class BuscarDpto(private val listener: DepartamentoSeleccionado) {

    fun inicio(clusters: Map<String, ClusterResumen>, idDesarrollo: String, activity: FragmentActivity?, context: Context,
               prototipos: Map<String, Prototipo>?, desdeDisponibilidad: Boolean) {
        // Without an activity, nothing is shown and the listener is never called.
        if (activity == null) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.buscar_dpto)
        val lblTitulo = dialog.findViewById<TextView>(R.id.lblTituloBuscar)
        val recycler = dialog.findViewById<RecyclerView>(R.id.recyclerBuscar)
        recycler.layoutManager = LinearLayoutManager(context)
        dialog.findViewById<View>(R.id.btnCerrarBuscar).setOnClickListener { dialog.dismiss() }

        // Only clusters shown in the app and not deleted are listed, ordered by orden; the tapped
        // index maps back into this same list.
        val listaClusters = clusters.values.filter { it.enApp && !it.eliminado }.sortedBy { it.orden }
        lblTitulo.setText(R.string.comparador_elige_cluster)
        recycler.adapter = Filas(listaClusters.map { it.nombre }) { i ->
            val cluster = listaClusters[i]
            // Each unit takes its key in the unidades map as its id before filtering and sorting.
            // Only a success listener is attached, so a failed read leaves the cluster list on
            // screen.
            FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
                .collection("Desarrollos").document(idDesarrollo).collection("Clusters").document(cluster.id).get()
                .addOnSuccessListener { documento ->
                    val unidades = documento.toObject(ClusterDetalle::class.java)?.unidades.orEmpty()
                        .map { (id, unidad) -> unidad.also { it.id = id } }
                        .filter { it.activo && !it.eliminado }.sortedBy { it.orden }
                    // Swapping the adapter turns the same dialog into the unit step, and the title
                    // names the chosen cluster.
                    lblTitulo.text = context.getString(R.string.comparador_elige_unidad, cluster.nombre)
                    recycler.adapter = Filas(unidades.map { it.nombreComercial?.takeIf { n -> n.isNotEmpty() } ?: it.nombre }) { j ->
                        val unidad = unidades[j]
                        // nombreProto is filled from prototipos; if no prototype matches, the unit
                        // keeps its previous value.
                        prototipos?.get(unidad.idPrototipo)?.let { unidad.nombreProto = it.nombre }
                        Utilerias().agregarDptoSharedPreferences(unidad.id, activity)
                        listener.departamentoSeleccionado(unidad, true)
                        dialog.dismiss()
                    }
                }
        }
        dialog.show()
    }

    /**
     * Filled asynchronously by inicioSinFachada's cluster queries and read by its text watcher, so
     * searches typed before the answers arrive match only what has loaded.
     */
    private val unidades = ArrayList<UnidadDetalle>()

    fun inicioSinFachada(clusters: Map<String, ClusterResumen>, idDesarrollo: String, activity: FragmentActivity, context: Context,
                         prototipos: Map<String, Prototipo>?, activo: Boolean, root: View, lineas: Int, margenFiltro: Boolean) {
        val panel = root.findViewById<LinearLayout>(R.id.filtro)
        val campo = EditText(context)
        campo.hint = context.getString(R.string.disponibilidad_buscar)
        val resultados = LinearLayout(context)
        resultados.orientation = LinearLayout.VERTICAL
        panel.addView(campo)
        panel.addView(resultados)
        campo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The results are rebuilt on every edit, and text that is blank after trimming
                // leaves them empty.
                resultados.removeAllViews()
                val buscado = s.toString().trim()
                if (buscado.isEmpty()) return
                // Matching ignores case and looks anywhere in nombre: typing "b2" finds both
                // "B201" and "Torre B2".
                for (unidad in unidades.filter { it.nombre.contains(buscado, true) }.sortedBy { it.nombre }) {
                    val fila = TextView(context)
                    fila.text = unidad.nombre + " · " + (prototipos?.get(unidad.idPrototipo)?.nombre ?: "")
                    fila.maxLines = lineas
                    // margenFiltro only widens the left padding, 24 instead of 8 pixels; lineas
                    // caps each row at that many lines.
                    fila.setPadding(if (margenFiltro) 24 else 8, 12, 8, 12)
                    fila.setOnClickListener { listener.departamentoSeleccionado(unidad, true) }
                    resultados.addView(fila)
                }
            }
        })
        // Unlike inicio, this path skips no deleted clusters and filters no units by activo or
        // eliminado.
        for (cluster in clusters.values.filter { it.enApp }) {
            FuncionesDisponibilidad().consultaCluster(idDesarrollo, cluster.id, object : MyCallbackClusterDetalle {
                override fun onCallback(clusterDetalle: ClusterDetalle) {
                    // Each unit is tagged with its cluster id, because this path has no cluster
                    // step to supply it.
                    clusterDetalle.unidades?.values?.forEach { unidad ->
                        unidad.idCluster = cluster.id
                        unidades.add(unidad)
                    }
                }
            }, activity)
        }
    }

    /**
     * Adapter for both dialog steps: one name row per entry, with the tapped position read at tap
     * time and passed to alTocar.
     */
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
