/*
 * Fills the list through two chained Firestore reads: the corporativo document, then that
 * corporativo's Roles document for the role held in the fragment's arguments. entrar fills that
 * argument, falling back to the "rol" saved in the "rolesUser" preferences. The role read's
 * success handler rebuilds arrDesarrollos and notifies the adapter, whose rows read that list
 * directly. Only success listeners are attached, so a failed read leaves the list as it was.
 */
package prirefen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import modelo.Corporativo
import modelo.DesarrolloResumen
import modelo.Roles
import mx.valrofen.R
import utilerias.Utilerias

/**
 * The phone home's list: the corporativo's developments that the role allows, enApp and not
 * eliminado, in orden, each with its logo. A tap opens the development's screen.
 */
class ListaDesarrollosPhone : Fragment() {
    /**
     * Read by the adapter at bind time; only the role callback replaces its contents.
     */
    val arrDesarrollos = ArrayList<DesarrolloResumen>()
    val adapter = AdapterListaDesarrollos()

    companion object {
        /** Without a role in the intent, the role stored at sign-in is used. */
        fun entrar(rol: String?, activity: Activity): Fragment {
            val fragment = ListaDesarrollosPhone()
            val rolGuardado = activity.getSharedPreferences("rolesUser", Context.MODE_PRIVATE).getString("rol", "")
            // A null or empty rol falls back to the stored one; if none was stored the argument is
            // empty and no query runs.
            fragment.arguments = Bundle().apply { putString("rol", if (rol.isNullOrEmpty()) rolGuardado else rol) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vista = inflater.inflate(R.layout.fragment_lista_desarrollos_phone, container, false)
        val recycler = vista.findViewById<RecyclerView>(R.id.recyclerDesarrollosPhone)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // A missing argument becomes empty, which stops consultaDesarrollos before any read.
        consultaDesarrollos(arguments?.getString("rol") ?: "")
        return vista
    }

    fun consultaDesarrollos(rol: String) {
        // requireContext throws if the fragment is not attached when this runs.
        val idCorporativo = Utilerias().obtenerCorporativo(requireContext().applicationContext)
        // If either id is empty nothing is queried and the list stays empty.
        if (rol.isEmpty() || idCorporativo.isEmpty()) return
        val corporativoRef = FirebaseFirestore.getInstance().collection("Corporativos").document(idCorporativo)
        // The role read starts only after the corporativo document arrives.
        corporativoRef.get().addOnSuccessListener { snapCorporativo ->
            val corporativo = snapCorporativo.toObject(Corporativo::class.java)
            // corporativo is null when the document does not exist; the role read still runs and
            // the list then ends up empty.
            corporativoRef.collection("Roles").document(rol).get().addOnSuccessListener { snapRol ->
                val permitidos = snapRol.toObject(Roles::class.java)?.desarrollos?.keys ?: emptySet<String>()
                // Cleared only when the role answer arrives, so the previous list stays on screen
                // during both reads.
                arrDesarrollos.clear()
                // Sorted by orden ascending before filtering; orden values 3, 1, 2 come out as 1,
                // 2, 3.
                corporativo?.desarrollos?.entries?.sortedWith(compareBy { it.value.orden })?.forEach {
                    // Membership is tested on the map key, not on the value's id, so the role must
                    // list the corporativo's map keys.
                    if (it.key in permitidos && it.value.enApp && !it.value.eliminado) {
                        arrDesarrollos.add(it.value)
                    }
                }
                // Full refresh: every row is rebound after each role answer.
                adapter.notifyDataSetChanged()
            }
        }
    }

    inner class AdapterListaDesarrollos : RecyclerView.Adapter<AdapterListaDesarrollos.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_desarrollo_phone, parent, false))
        }

        override fun getItemCount(): Int = arrDesarrollos.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val desarrollo = arrDesarrollos[position]
            holder.lblNombreDesarrollo.text = desarrollo.nombreCorto
            // The logo is loaded only when imagenLogo is set.
            desarrollo.imagenLogo?.let { Utilerias().colocarImagen(it, holder.imgLogoDesarrollo, holder.itemView.context.applicationContext) }
            holder.itemView.setOnClickListener {
                // CajonActivity gets only the id, as "idDesarrollo"; desarrollo is captured at
                // bind time, so the tap opens the entry the row currently shows.
                startActivity(Intent(activity, CajonActivity::class.java).putExtra("idDesarrollo", desarrollo.id))
            }
        }

        inner class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
            val imgLogoDesarrollo: ImageView = vista.findViewById(R.id.imgLogoDesarrollo)
            val lblNombreDesarrollo: TextView = vista.findViewById(R.id.lblNombreDesarrollo)
        }
    }
}
