/*
 * Shows a full-screen dialog for picking a saved local quote by year and month, loading the list
 * live from Cloud Firestore and handing the choice back to the caller. recuperarCotizacion builds
 * the dialog and wires its views, then listadoFirebase fills the year and month spinners. Choosing
 * a month makes consultaCotizaciones attach a snapshot listener on that month's index document.
 * Each snapshot is split by the signed-in user's uid, and loadListado shows that user's entries in
 * a RecyclerView that the search box filters. A tapped row is only stored through
 * onContactSelected; the caller's listener gets it when the select button is pressed.
 */
package secciones.disponibilidad.cotizacion2

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

import java.util.Calendar

import modelo.CotizacionLocal

import mx.valrofen.R

import registro.AdapterAnio
import registro.AdapterMes

import utilerias.Utilerias

/**
 * Acts as the row listener for AdapterCotizaciones so that a tapped row can be held until it is
 * confirmed.
 */
class DialogRecuperarCotizacion: AdapterCotizaciones.ContactsAdapterListener {



        /**
         * Entries whose idAsesor matches the signed-in user's uid; this is the list that is shown.
         */
        var arrayCotizaciones: ArrayList<CotizacionLocal> = arrayListOf()
        /**
         * Entries of the same month that belong to other users; they are collected here but never
         * passed to the list.
         */
        var arrayCotizacionesSINFILTRO: ArrayList<CotizacionLocal> = arrayListOf()


        lateinit var cotizacionRecycler: RecyclerView
        lateinit var adapter: AdapterCotizaciones
        lateinit var searchView: SearchView
        lateinit var listener: ContactsAdapterListener
        lateinit var anioSpinner: Spinner
        lateinit var mesSpinner: Spinner
        lateinit var context: Context
        /**
         * The last row reported by the adapter; it stays null until a row is tapped, which keeps
         * the select button showing its message.
         */
        var cotizacionSelect : CotizacionLocal? = null
    var tipoRecuperacion : Int = 0
    // The listener on the shown month's index; removed when another month is chosen or the
    // dialog closes.
    var registroMes: ListenerRegistration? = null

        /**
         * Must run before any other method, because it assigns context, listener and the lateinit
         * views that listadoFirebase, consultaCotizaciones and loadListado all read.
         */
        @SuppressLint("CutPasteId")
        fun recuperarCotizacion(context: Context, componentName: ComponentName, listener: ContactsAdapterListener){

            this.listener = listener
            this.context = context

            //CREAR INSTANCIA DE CUADRO DE DIALOGO DINAICO
            val alertDialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

            //TITULO DINAMICO DE CUADRO DE DIALOGO
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            //LAYOUT DINAMICO DE CUADRO DE DIALOGO
            alertDialog.setContentView(R.layout.dialog_recuperar_cotizacion)

            //BACKGRAUND DE CUADRO DE DIALOGO
            alertDialog.window!!.setBackgroundDrawableResource(R.color.humo)

            //FUNCION PARA MOSTRAR CUADRO DE DIALOGO
            alertDialog.show()

            //SI TOCAN AFUERZA DE CUADRO DE DIALOGO SE ELIMINA
            alertDialog.setCancelable(true)
            // Cancel, back and dismiss all end here, so the Firestore listener stops when the
            // dialog closes.
            alertDialog.setOnDismissListener { registroMes?.remove() }


            alertDialog.findViewById<View>(R.id.dialog_recuperacion_cotizacion_img_cerrar).setOnClickListener {
                alertDialog.cancel()
            }


            searchView = alertDialog.findViewById(R.id.dialog_recuperacion_cotizacion_buscador)
            anioSpinner = alertDialog.findViewById(R.id.dialog_recuperacion_cotizacion_spinner_anio)
            mesSpinner = alertDialog.findViewById(R.id.dialog_recuperacion_cotizacion_spinner_mes)
            cotizacionRecycler = alertDialog.findViewById(R.id.dialog_recuperacion_cotizacion_recycler)


            val searchManager = context.getSystemService(Context.SEARCH_SERVICE) as SearchManager


            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // Without a very large maxWidth the search view keeps its default cap and does not
            // stretch across the toolbar.
            searchView.maxWidth = Integer.MAX_VALUE

            searchView.setOnClickListener {
                // Expands the field on a tap anywhere on the view, not only on the search icon.
                searchView.isIconified = false
            }


            // Uses the same view id as the close handler above, so this listener replaces that
            // one.
            alertDialog.findViewById<ImageView>(R.id.dialog_recuperacion_cotizacion_img_cerrar).setOnClickListener {
                alertDialog.dismiss()
            }


            alertDialog.findViewById<Button>(R.id.dialog_recuperacion_cotizacion_btn_seleccionar).setOnClickListener {

                // With no row chosen, the toast is shown instead and the dialog stays open.
                cotizacionSelect?.let {cotizacion ->
                    Log.e("tipoRecuperacion $tipoRecuperacion","it ${cotizacion.nombreUnidad}")
                    listener.onContactSelected(cotizacion, tipoRecuperacion)
                    alertDialog.dismiss()
                }?:Toast.makeText(context,context.resources.getString(R.string.mensaje_accion_realizar), Toast.LENGTH_LONG).show()


            }





            listadoFirebase(cotizacionRecycler)




        }

    /**
     * Spinner callbacks drive the queries: the year spinner only records a value, and each month
     * selection runs a new query using the year recorded at that moment.
     */
    @SuppressLint("SimpleDateFormat")
    fun listadoFirebase(recycler: RecyclerView) {


        val meses: Array<String> = arrayOf( "Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre")
        // Parallel to meses, so a spinner position gives the two-digit month for the document id.
        val mesNum: Array<String> = arrayOf( "01","02","03","04","05","06","07","08","09","10","11","12")


        //LLENZAR ARRAY SPINNER
        val anios: ArrayList<Int> = ArrayList<Int>()
        var anioSeleccionado = 0

        val c: Calendar = Calendar.getInstance()

        val anio : Int = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so it is used directly as a spinner position; in March it
        // is 2, which gives "Marzo" and "03".
        val mes : Int = c.get(Calendar.MONTH)

        Log.e("mes","$mes")


        // In 2024 this gives [2020..2024], and setSelection(size - 1) = 4 preselects the current
        // year.
        for (anosLlenar in (2020..anio)) {
            anios.add(anosLlenar)
        }


        anioSpinner.adapter = AdapterAnio(context, anios)
        anioSpinner.setSelection(anios.size - 1)
        anioSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                anioSeleccionado = anios[position]

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }


        mesSpinner.adapter = AdapterMes(context, meses)
        mesSpinner.setSelection(mes)




        mesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                consultaCotizaciones(anioSeleccionado,mesNum[position],recycler)


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // Both lists start empty until the first snapshot arrives.
        arrayCotizaciones = arrayListOf()
        arrayCotizacionesSINFILTRO = arrayListOf()




    }

    @SuppressLint("SimpleDateFormat")
    fun consultaCotizaciones(anio: Int, mes: String, recycler: RecyclerView) {


        FirebaseApp.initializeApp(context)

        // Access a Cloud Firestore instance
        val db = FirebaseFirestore.getInstance()

        // Drops the previous month's listener first, so that only one document feeds the shared
        // lists.
        registroMes?.remove()
        // Reads the document at
        // Corporativos/<corporate>/CotizacionesLocales_Indices/<year>-<month>, for example
        // "2024-03".
        registroMes = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
            .collection("CotizacionesLocales_Indices").document("$anio-$mes").addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {



                    // On error the list last shown stays on screen; a month with no index
                    // document shows an empty list.
                    if (e != null) {
                        Log.e("", "Listen failed!", e)
                        return
                    }
                    if (snapshot != null&& snapshot.data != null) {
                        // Every top-level field of the index document is one quote entry; its key
                        // is not used.
                        val data : Map<String,Any> = snapshot.data as Map<String,Any>

            // Both lists are cleared on each snapshot because a live update delivers the whole
            // document again.
            arrayCotizaciones.clear()
                    arrayCotizacionesSINFILTRO.clear()

            var idAsesor = ""
            FirebaseAuth.getInstance().currentUser?.let {
                idAsesor = it.uid
            }



            // Gson turns each Firestore map into a JSON tree and then into a CotizacionLocal, so
            // field names must match the class.
            for ((id,indice) in data) {
                    val gson = Gson()
                    val jsonElement = gson.toJsonTree(indice)
                    val bitacoraCotizacionLocal = gson.fromJson<CotizacionLocal>(jsonElement, CotizacionLocal::class.java)


                    bitacoraCotizacionLocal?.let {indice ->
                        if (indice.idAsesor == idAsesor ){
                            arrayCotizaciones.add(indice)
                        }else{
                            arrayCotizacionesSINFILTRO.add(indice)
                        }
                    }



            }


                            loadListado(arrayCotizaciones, recycler)

                    } else if (snapshot != null) {
                        arrayCotizaciones.clear()
                        loadListado(arrayCotizaciones, recycler)
                    }
                }
            })

    }

    /**
     * A new adapter is built on every snapshot, and the search listener is set again so that typed
     * text goes to the current adapter's filter.
     */
    fun loadListado(arrayCotizaciones: ArrayList<CotizacionLocal>, recycler: RecyclerView) {

        arrayCotizaciones.let {
            adapter = AdapterCotizaciones(context, it, this)
        }

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        searchView.setOnQueryTextListener(object:SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                adapter.filter.filter(query)
                // Returning false leaves the SearchView to run its default action after the
                // filter.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                adapter.filter.filter(newText)
                return false
            }
        })



    }

    /**
     * Only records the row and its type; nothing reaches the outer listener until the select
     * button is pressed.
     */
    override fun onContactSelected(contact: CotizacionLocal, tipo: Int) {
        Log.e("tipo $tipo","contact ${contact?.nombreUnidad?:"a"}")

        cotizacionSelect = contact
        tipoRecuperacion = tipo

    }



    /**
     * Implemented by the caller of recuperarCotizacion, which receives the confirmed quote
     * together with the type reported for its row.
     */
    interface ContactsAdapterListener {
        fun onContactSelected(contact: CotizacionLocal, tipo: Int)
        }




}
