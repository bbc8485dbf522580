package secciones.disponibilidad.cotizacion2

import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import java.util.Date
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.EsquemasResumen
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.AdapterCluster
import secciones.disponibilidad.cotizacion.AdapterEsquemasCorasol
import secciones.disponibilidad.cotizacion.AdapterUnidades
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    private var esquemaPago = ""
    private var arrayEsquemas: ArrayList<EsquemasResumen> = ArrayList()
    private var totalMeses: Long = 0
    private var positionCluster: Int = 0
    private var precioLista = 0.0
    private var precioFinal = 0.0
    lateinit var unidadActual: UnidadDetalle
    lateinit var arrayUnidadesIndice: ArrayList<UnidadDetalle>
    lateinit var arrayClusterResumen: ArrayList<ClusterResumen>
    private var cuentaBancaria: CuentaBancaria? = null
    lateinit var spinnerTorres: Spinner
    lateinit var spinnerDepartamento: Spinner
    private var clusterSeleccionado: ClusterDetalle? = null
    lateinit var adapterX : AdapterEsquemasCorasol
    private var seleccionarDpto = 0
    lateinit var imgProto: ImageView
    lateinit var lblPrecioFinal: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var v1: EditText
    lateinit var v2: EditText
    lateinit var recyclerEsquemas: RecyclerView
    lateinit var lblNombrePrototipo: TextView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblTotalMts: TextView

    private fun actualizarEsquema(){
        val formatx = DecimalFormat("#,###")
        // Reset first so repeated calls rebuild the text instead of appending to the previous
        // schemes.
        esquemaPago = ""
        for (i in 0 until arrayEsquemas.size) {
            // Each scheme's price takes its own discount off precioFinal, e.g. 1,000,000 at 5%
            // gives 950,000, and "#,###" prints it as "950,000" with no decimals.
            val precioDescontado = precioFinal - (precioFinal * arrayEsquemas[i].descuento / 100)
            esquemaPago += "${arrayEsquemas[i].enganche}% - ${arrayEsquemas[i].diferido}% - ${arrayEsquemas[i].escrituracion}%" +
                    "${" "} | Descuento:${" "}${arrayEsquemas[i].descuento}% |" +
                    "$${formatx.format(precioDescontado)}" + " \n"
        }
        adapterX = AdapterEsquemasCorasol(
            arrayEsquemas, applicationContext,precioFinal,
            totalMeses.toInt(),precioLista,14

        )
        recyclerEsquemas.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter = adapterX

    }
    private fun cargarCuentasBancarias(cuentas :Map<String,CuentaBancaria>?) {
        // Every entry overwrites cuentaBancaria, so the last one in the map's iteration order is
        // kept; a null map leaves the current value untouched.
        cuentas?.let { val it = it.iterator()
             while (it.hasNext()) {
                 val elem = it.next()
                Log.e("titular", elem.value.titular)
                cuentaBancaria = elem.value
            }
        } ?:run {

        }
    }
    fun guardarCotizacion(nombreCandidato: String, telefonoCandidato: String, correoCandidato: String) {
        var  esquemasJoin = hashMapOf<String,Any?>()
        var count =0
        for(item in arrayEsquemas){
            val  esquemas = hashMapOf<String,Any?>()
            count ++
            esquemas["descuento"] = item.descuento
            esquemas["diferido"] = item.diferido
            esquemas["enganche"] = item.enganche
            esquemas["escrituracion"] = item.escrituracion
            // Schemes are stored under 1-based string keys ("1", "2", …) in arrayEsquemas order;
            // with no schemes an empty map is saved.
            esquemasJoin[count.toString()] = esquemas
        }
        // Needs a signed-in user: the !! on currentUser throws before anything is written if
        // nobody is logged in.
        hashMapOf(
                "nombreCandidato" to nombreCandidato,
                "telefonoCandidato" to telefonoCandidato,
                "correoCandidato" to correoCandidato,
                "currencyCode" to "",
                "precioEnCotizacion" to precioFinal,
                "idUnidad" to unidadActual.id,
                "fechaAlta" to Date() ,
                "esquemasPago" to esquemasJoin,
                "idAsesor" to FirebaseAuth.getInstance().currentUser!!.uid,
                "nombreCluster" to (clusterSeleccionado?.nombre ?: ""),
                "nombreUnidad" to unidadActual.nombre,



                )
            .let {
                // add() creates a document with a generated ID; the listeners run later, after
                // this method has returned.
                FirebaseFirestore
                    .getInstance()
                    .collection("Corporativos")
                    .document(Utilerias().obtenerCorporativo(applicationContext))
                    .collection("CotizacionesLocales")
                    .add(it)
                    .addOnSuccessListener { documentReference ->
                        Log.d("Cotizacion2", "DocumentSnapshot written with ID: ${documentReference.id}")
                        Toast.makeText(
                            this@Cotizacion2,
                            resources.getString(R.string.mensaje_cotizacion_guardada),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    .addOnFailureListener { e ->
                        Log.e("Cotizacion2", "Error adding document", e)
                        Toast.makeText(
                            this@Cotizacion2,
                            resources.getString(R.string.error_cotizacion_no_guardada),
                            Toast.LENGTH_LONG
                        ).show()
                    }
            }
    }

    fun cambioDesarrollo(idDesarrollo: String) {
        val request = FirebaseFirestore
            .getInstance()
            .collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext))
            .collection("Desarrollos")
            .document(idDesarrollo)

            // toObject gives null when the document is missing or doesn't map to
            // DesarrolloDetalle, which falls through to the error toast.
            request.get().addOnSuccessListener { snapshotDesArch ->
                snapshotDesArch.toObject(DesarrolloDetalle::class.java)?.let { desarrolloResumen ->
                    setDesarrolloSeleccionado(desarrolloResumen)

                    desarrolloResumen.imagenesCotizacion?.let { imagenesCotizacion ->
                        val imagenPortada = imagenesCotizacion.imagenPortada
                        Utilerias().colocarImagen(imagenPortada, null, applicationContext)
                    }

                    // A null clusters map makes cargarTorre clear the tower, unit, price and
                    // scheme views.
                    cargarTorre(
                        clusters = desarrolloResumen.clusters
                    )
                } ?: run {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.error_desarrollo_null),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }
    private fun cargarTorre(clusters: Map<String, ClusterResumen>?) {
        // Rebuilt on every call so clusters from a previous development don't linger; the null
        // branch also hands this empty list to the spinner.
        arrayClusterResumen = ArrayList()
        clusters?.let { clusters1 ->

         var clusterMap = clusters1.entries.sortedWith(CargarTorreComparator())
            for ((k,v) in clusterMap.iterator()) {
                arrayClusterResumen.add(v)
            }

            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)

            // The saved cluster position is only restored while seleccionarDpto is 0.
            if (seleccionarDpto == 0) {
                spinnerTorres.setSelection(positionCluster)
            }
        } ?: run {
            Toast.makeText(applicationContext, resources.getString(R.string.error_cluster_null), Toast.LENGTH_SHORT).show()
            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)
            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, ArrayList<UnidadDetalle>())
            // Reset here too, so code reading the unit list sees an empty list rather than the
            // previous development's units.
            arrayUnidadesIndice = ArrayList<UnidadDetalle>()
            Picasso.get()
                .load(R.drawable.placeholder)
                .into(imgProto)
            limpiarEsquemas()
            precioLista = 0.0

            lblFechaEntrega.text = ""
            lblPrecioFinal.text = ""
            lblPrecioLista.text = ""
            v1.setText("")
            v2.setText("")
            lblNombrePrototipo.text=""
            lblTotalMts.text=""
        }
    }
    /**
     * Sorts the cluster entries by value.nombre for the tower spinner.
     */
    private class CargarTorreComparator : Comparator<Map.Entry<String,ClusterResumen>> {
        override fun compare(a: Map.Entry<String,ClusterResumen>, b: Map.Entry<String,ClusterResumen>): Int {
            return compareValues(a.value.nombre, b.value.nombre)
        }

    }
    /**
     * Shows an empty scheme list with zero prices; totalMeses is still passed through unchanged.
     */
    private fun limpiarEsquemas() {
        var elEsquemaf = AdapterEsquemasCorasol(arrayListOf(), applicationContext, 0.0, totalMeses.toInt(),0.0,14)

        recyclerEsquemas?.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas?.adapter = elEsquemaf
    }

}
