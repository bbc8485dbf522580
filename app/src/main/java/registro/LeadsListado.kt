/*
 * Attaches a Firestore snapshot listener to the corporativo's Leads collection. Each snapshot
 * rebuilds arrayLeads from all documents, then misLeads from those whose vendedor equals the
 * signed-in user's email, and refreshes the list, which shows misLeads only. abrirRegistro passes
 * on the configCRM and tipoUsuario extras this activity was started with, all of arrayLeads as
 * Gson JSON, and the chosen lead when one is edited.
 */
package registro

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import modelo.Leads
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import secciones.disponibilidad.MensajeBus
import utilerias.Utilerias

/**
 * The advisor's leads (prospectos) of the corporativo. A lead opens Registro to edit it, or, opened
 * from the quote (esCotizador), goes back to it through the bus (MensajeBus 1); "Nuevo prospecto"
 * opens Registro empty. Registro gets every lead of the corporativo in arrayLeads for its duplicate checks.
 */
class LeadsListado : AppCompatActivity() {
    /**
     * Every lead of the corporativo, ids included; rebuilt on each snapshot.
     */
    var arrayLeads = ArrayList<Leads>()
    /**
     * The subset shown, always derived from arrayLeads after it is refilled.
     */
    var misLeads = ArrayList<Leads>()
    lateinit var lblSinProspectos: TextView
    /**
     * Created with the activity; its rows read misLeads at bind time.
     */
    val adapter = AdapterLeads()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads_listado)
        lblSinProspectos = findViewById(R.id.lblSinProspectos)
        val recyclerLeads = findViewById<RecyclerView>(R.id.recyclerLeads)
        recyclerLeads.layoutManager = LinearLayoutManager(this)
        recyclerLeads.adapter = adapter
        findViewById<ImageView>(R.id.imgCerrar).setOnClickListener { finish() }
        // A null lead means a new lead rather than an edit.
        findViewById<Button>(R.id.btnNuevoProspecto).setOnClickListener { abrirRegistro(null) }

        // Read once; with no signed-in user it is null, no vendedor (a non-null String) equals it,
        // and the list stays empty.
        val email = FirebaseAuth.getInstance().currentUser?.email
        FirebaseFirestore.getInstance().collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext))
            .collection("Leads")
            .addSnapshotListener(object : EventListener<QuerySnapshot> {
                override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    // On an error or a missing snapshot both lists and the view keep their
                    // previous state.
                    if (e != null || snapshot == null) {
                        Log.e("LeadsListado", "Listen failed!", e)
                        return
                    }
                    arrayLeads.clear()
                    for (d in snapshot.documents) {
                        d.toObject(Leads::class.java)?.let {
                            // The document id is not a stored field, so it is copied in by hand;
                            // the bus message's idCliente reads it.
                            it.id = d.id
                            arrayLeads.add(it)
                        }
                    }
                    misLeads.clear()
                    // Plain string equality, so a vendedor differing in case or spacing from the
                    // email is left out.
                    misLeads.addAll(arrayLeads.filter { it.vendedor == email })
                    // The empty label follows misLeads, so other advisors' leads never hide it.
                    lblSinProspectos.visibility = if (misLeads.isEmpty()) View.VISIBLE else View.GONE
                    adapter.notifyDataSetChanged()
                }
            })
    }

    fun abrirRegistro(lead: Leads?) {
        // The extras are re-read from this activity's intent on every call; missing ones are
        // passed as null.
        val i = Intent(this, Registro::class.java)
            .putExtra("configCRM", intent.getSerializableExtra("configCRM"))
            .putExtra("arrayLeads", Gson().toJson(arrayLeads))
            .putExtra("tipoUsuario", intent.getStringExtra("tipoUsuario"))
        // Without a lead, Registro receives no "leads" extra at all.
        if (lead != null) i.putExtra("leads", lead)
        startActivity(i)
    }

    inner class AdapterLeads : RecyclerView.Adapter<AdapterLeads.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lead, parent, false))
        }

        override fun getItemCount(): Int = misLeads.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val lead = misLeads[position]
            // Null name parts are skipped: nombre "Ana" with null apellidos shows "Ana" with no
            // trailing space.
            holder.lblNombreLead.text = listOfNotNull(lead.nombre, lead.apellidos).joinToString(" ")
            holder.lblEmailLead.text = lead.email
            holder.itemView.setOnClickListener {
                // The flag is read when tapped, from the intent that started this activity.
                if (intent.getBooleanExtra("esCotizador", false)) {
                    // The message carries both the lead object and its id, with idCliente
                    // repeating lead.id.
                    EventBus.getDefault().post(MensajeBus(1).apply { this.lead = lead; idCliente = lead.id })
                    finish()
                } else abrirRegistro(lead)
            }
        }

        inner class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
            val lblNombreLead: TextView = vista.findViewById(R.id.lblNombreLead)
            val lblEmailLead: TextView = vista.findViewById(R.id.lblEmailLead)
        }
    }
}
