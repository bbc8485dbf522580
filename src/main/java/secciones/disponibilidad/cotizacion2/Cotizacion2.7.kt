package secciones.disponibilidad.cotizacion2

import android.util.Log
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import modelo.ClusterDetalle
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.AdapterUnidades
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener  {

    private var clusterSeleccionado: ClusterDetalle? = null

    lateinit var idDesarrollo: String

    private var positionUnidad :Int = 0
    private var seleccionarDpto : Int = 0
    private var precioLista: Double = 0.0
    lateinit var arrayUnidadesIndice: ArrayList<UnidadDetalle>

    lateinit var imgProto: ImageView
    lateinit var lblNombrePrototipo: TextView
    lateinit var lblTotalMts: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblPrecioFinal: TextView
    lateinit var spinnerDepartamento : Spinner

    fun cargaUnidades(unidades: Map<String, UnidadDetalle>?) {

        // A fresh list on every call, so a null map leaves an empty adapter rather than the
        // previous cluster's units.
        arrayUnidadesIndice = ArrayList()

        if (unidades != null) {

            val hm: Map<String, UnidadDetalle> = unidades

            // Sorting by map key keeps the spinner order stable, whatever order the map iterates
            // in.
            val result = hm.entries.sortedWith(compareBy { it.key })

            Log.e("unidades", unidades.size.toString())
            Log.e("positionUnidad", positionUnidad.toString())

            for (unidad in result) {

                val key = unidad.key
                val value = unidad.value

                arrayUnidadesIndice.add(value)
            }


            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, arrayUnidadesIndice)

            Log.e("seleccionarDpto", seleccionarDpto.toString())
            // The saved positionUnidad is applied only on the first two loads (counter 0 and 1).
            // After that, later loads leave the spinner at the adapter's default instead of
            // forcing the saved unit.
            if (seleccionarDpto == 0 || seleccionarDpto == 1) {
                spinnerDepartamento.setSelection(positionUnidad)
                seleccionarDpto ++
            }


        } else {

            Toast.makeText(applicationContext, resources.getString(R.string.error_unidades_null), Toast.LENGTH_SHORT).show()

            for (unidad in arrayUnidadesIndice) {
                Log.e("Unidad " + unidad.id, " " + unidad.nombre + " " + unidad.nombreComercial)
            }

            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, arrayUnidadesIndice)

            lblPrecioLista.text = ""
            lblPrecioFinal.text = ""
            lblNombrePrototipo.text = ""
            lblTotalMts.text = ""
            Picasso.get()
                .load(R.drawable.placeholder)
                .into(imgProto)

            // Resetting precioLista clears the price left from the previous cluster.
            precioLista = 0.0
            limpiarEsquemas()


        }
    }

    fun cambioTorre(idCluster: String) {
        val storeRef = FirebaseFirestore.getInstance()
        val collectionCorporativo = storeRef.collection("Corporativos")
        val collectionDesarrollos = collectionCorporativo.document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos")
        // idDesarrollo must be set before this runs, or the lateinit access throws.
        val collectionClusters = collectionDesarrollos.document(idDesarrollo).collection("Clusters")
        val documentCluster = collectionClusters.document(idCluster)
        documentCluster.get()
            .addOnSuccessListener { document ->
                if (document.data != null) {
                    val cluster = document.toObject<ClusterDetalle>(ClusterDetalle::class.java)
                    if (cluster != null) {
                        clusterSeleccionado = cluster

                        Log.e("clusterSeleccionado", clusterSeleccionado!!.nombre.toString())

                        cargaUnidades(cluster.unidades)
                        cargarCuentasBancarias(cluster.cuentasBancarias)

                    }
                }
            }
    }



}
