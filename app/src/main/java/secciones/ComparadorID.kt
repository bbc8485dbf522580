/*
 * Shows units of the current development side by side in a horizontal list and turns them into a
 * landscape PDF that is either shared or mailed to the stored client. On creation the fragment
 * reads saved unit ids from the "DepartamentosComparar" preferences. It fetches each unit and then
 * its prototype from Firestore, and feeds them into actualizarListaDptos, the same path used when
 * BuscarDpto reports a pick through departamentoSeleccionado. arrayListDptosComparar is the shared
 * state: the chosen units followed by one trailing entry whose id is "Agregar", which the click
 * handler treats as the add slot. generarPDF walks that list three units at a time, builds one
 * renderer per page with agregarPagina and hands them all to PdfDocument.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import menu_principal.FragmentDesarrollo

import modelo.DptoComparar
import modelo.InfoDpto
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import remoto.Servicios

import secciones.comparador.AdapterComparadorRecycler
import secciones.comparador.BuscarDpto
import secciones.comparador.ClickListenerCompara
import secciones.comparador.DepartamentoSeleccionado
import secciones.comparador.VistaEliminar

import secciones.disponibilidad.cotizacion.AdapterEspecificaciones

import utilerias.DescargaMenu
import utilerias.EnviarAProspecto
import utilerias.Utilerias

/**
 * Acts as DepartamentoSeleccionado to receive picks and removals from BuscarDpto, and as
 * VistaEliminar to receive deletions from the adapter; both paths end in actualizarListaDptos or
 * eliminarDpto.
 */
class ComparadorID : FragmentDesarrollo(), DepartamentoSeleccionado, VistaEliminar {

    lateinit var cardViewAddDepa: CardView
    lateinit var recyclerComparador: RecyclerView
    lateinit var buscarDpto: BuscarDpto
    /**
     * Chosen units plus the trailing "Agregar" entry. It is created in onCreateView before saved
     * units load. It is emptied entirely, with no placeholder left, when cleared or when only the
     * placeholder would remain.
     */
    lateinit var arrayListDptosComparar: ArrayList<UnidadDetalle>
    /**
     * Width and height of the recycler, captured once after its first layout. ancho divided by
     * columnas gives the item width, e.g. 1080 / 2 = 540 on a phone; until that layout happens
     * both stay 0.
     */
    var ancho: Int = 0
    var alto: Int = 0
    var adapter: AdapterComparadorRecycler? = null
    /**
     * 3 on tablets, 2 otherwise; used only as the divisor for the item width.
     */
    var columnas: Int = 0
    /**
     * Client email and name read from "datosCte". They are set only when that email is non-empty
     * and Servicios.urlRoot is set, and are used by the send-to-client PDF path.
     */
    var correoCte: String? = null
    var nombreCte: String = ""
    /**
     * Renderers for the PDF being built; generarPDF replaces the list before each run and
     * agregarPagina appends one per page.
     */
    var paginas: ArrayList<AbstractViewRenderer> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_comparador_id, container, false)
        cardViewAddDepa = view.findViewById(R.id.cardViewAddDepa)
        recyclerComparador = view.findViewById(R.id.recyclerComparador)
        val btnLimpiar = view.findViewById<Button>(R.id.btnLimpiar)
        val btnCompartir = view.findViewById<Button>(R.id.btnCompartir)
        val lblAgregar = view.findViewById<TextView>(R.id.lblAgregar)
        val btnMultipleSeleccion = view.findViewById<TextView>(R.id.btnMultipleSeleccion)
        val btnEnviarA = view.findViewById<Button>(R.id.btnEnviarA)

        // The toggle is applied only when the configuration value exists; with a null
        // configuration the button keeps the visibility from the layout.
        desarrollo.configuracion?.compararMultiplesUnidades?.let {
            if (it) {
                btnMultipleSeleccion.visibility = View.VISIBLE
            } else {
                btnMultipleSeleccion.visibility = View.GONE
            }
        }

        btnMultipleSeleccion.setOnClickListener {
            // Defaults to "H" when there are no arguments or they carry no "orientacion" (the
            // availability screen passes Variables.orientacion, which may be null).
            val orientacion = arguments?.getString("orientacion") ?: "H"
            Log.e("orientacion123321","$orientacion")
            // Opens the availability screen by class name, handing it the same desarrollo plus
            // desdeComparador = true. Because replace is committed without addToBackStack, back
            // does not return here through this transaction.
            val fragmentDisponibilidad = Class.forName("secciones.DisponibilidadID").newInstance() as FragmentDesarrollo
            fragmentDisponibilidad.desarrollo = desarrollo
            val args = Bundle()
            args.putString("orientacion", orientacion)
            args.putBoolean("desdeComparador", true)
            fragmentDisponibilidad.arguments = args
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.frameLayout,fragmentDisponibilidad,fragmentDisponibilidad.javaClass.simpleName)
                ?.commit()
        }

        // The send button needs both a service root and a saved client email, otherwise it stays
        // hidden. Its label is built from R.string.btn_enviar with the saved name.
        if (Servicios.urlRoot == null) {
            btnEnviarA.visibility = View.GONE
        } else {
            activity?.getSharedPreferences("datosCte", Context.MODE_PRIVATE)?.apply {
                val email = getString("correo", "")
                if (email!!.isEmpty()) {
                    btnEnviarA.visibility = View.GONE
                } else {
                    btnEnviarA.text = resources.getString(R.string.btn_enviar,getString("nombre", ""))
                    correoCte = getString("correo", "")
                    nombreCte = getString("nombre", "")!!
                    btnEnviarA.visibility = View.VISIBLE
                }
            }
        }

        // Passing true routes the finished PDF to the client email instead of the share chooser.
        btnEnviarA.setOnClickListener {
            generarPDF(true)
        }
        activity?.apply {
            val typeFace = Typeface.createFromAsset(assets, "fonts/Nexa-Light.otf")
            lblAgregar.typeface = typeFace
            btnCompartir.typeface = typeFace
            btnEnviarA.typeface = typeFace
            btnLimpiar.typeface = typeFace
        }

        // Only affects item width, not how many items fit; the list scrolls horizontally.
        columnas = if (Utilerias().isTabletDevice(activity)) {
            3
        } else {
            2
        }
        btnCompartir.setOnClickListener {
            generarPDF(false)
        }
        // Clearing only touches the screen and storage when an adapter exists, i.e. after at least
        // one unit has been shown. clear() wipes every key in the "DepartamentosComparar" file,
        // not just arrayIdDptos, and commit writes synchronously.
        btnLimpiar.setOnClickListener {
            arrayListDptosComparar.clear()
            adapter?.apply {
                updateReceiptsList(arrayListDptosComparar)
                cardViewAddDepa.visibility = View.VISIBLE
                if (activity != null) {
                    val sharedPrefersI: SharedPreferences = activity!!.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
                    sharedPrefersI.edit().apply {
                        remove("arrayIdDptos")
                        clear().commit()
                    }
                    Log.e("cear", "cear")
                }
            }
        }
        // The listener removes itself on its first call, so the size is recorded once and later
        // size changes are not picked up.
        recyclerComparador.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerComparador.viewTreeObserver.removeOnGlobalLayoutListener(this)
                Log.e("recyclerComparador", "${"$"}${recyclerComparador.height}    ${recyclerComparador.width}")
                alto = recyclerComparador.height
                ancho = recyclerComparador.width
            }
        })

        // Must be set before cargarDptosGuardados, whose asynchronous results append to it.
        arrayListDptosComparar = ArrayList()
        // Same search flow as tapping the trailing add slot (mostrarDialog). It runs only when the
        // development has clusters and a context is attached.
        cardViewAddDepa.setOnClickListener {
            buscarDpto = BuscarDpto(this)
            desarrollo.clusters?.let {cluster->
                context?.let {context->
                    buscarDpto.inicio(cluster, desarrollo.id, activity, context, desarrollo.prototipos, false)
                }
            }

        }
        cargarDptosGuardados()
        return view
    }

    /**
     * The saved value is a Gson JSON array of DptoComparar, and entries with an empty id are
     * skipped. Each id starts its own pair of Firestore reads, so units can appear in a different
     * order from the saved one. A missing key leaves the list empty.
     */
    private fun cargarDptosGuardados() {
        activity?.let {
            val sharedPrefersI: SharedPreferences = it.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
            val gson = Gson()
            val json = sharedPrefersI.getString("arrayIdDptos", null)
            if (json != null) {
                val idsDptosGuardados: List<DptoComparar> = gson.fromJson(json, Array<DptoComparar>::class.java).toList()
                for (i in idsDptosGuardados.indices) {
                    Log.e("idisGuardados", idsDptosGuardados[i].toString() + "")
                    if (!idsDptosGuardados[i].id.isEmpty()) {
                        conslultaDpto(idsDptosGuardados[i].id, desarrollo.id)
                    }
                }
            } else {
                Log.e("esnul3", "achis ñeñe")
            }
        }

    }

    /**
     * A false agregar removes the unit from the list only and leaves the saved ids untouched,
     * unlike vistaEliminar.
     */
    override fun departamentoSeleccionado(dpto: UnidadDetalle, agregar: Boolean) {
        Log.e("Seleccionado", "index " + dpto.nombre + " " + agregar)
        actualizarListaDptos(dpto, agregar)
    }

    /**
     * Adding keeps the placeholder last. Trace: empty plus A gives [A], size 1, card hidden, then
     * [A, Agregar]. Adding B gives [A, Agregar, B], size 3, so index 1 (the old placeholder) is
     * removed, leaving [A, B], then [A, B, Agregar]. The adapter and layout manager are rebuilt on
     * every add.
     */
    fun actualizarListaDptos(dpto: UnidadDetalle, agregar: Boolean) {
        Log.e("Eliminar", "index " + dpto.id + " " + agregar)
        if (agregar) {
            arrayListDptosComparar.add(dpto)
            Log.e("arrayListDptosComparar", "${arrayListDptosComparar.size}")

            if (arrayListDptosComparar.size >= 3) {
                arrayListDptosComparar.removeAt(arrayListDptosComparar.size - 2) //eliminando agregar
                cardViewAddDepa.visibility = View.GONE

            } else if (arrayListDptosComparar.size == 1) {
                cardViewAddDepa.visibility = View.GONE
            } else {
                cardViewAddDepa.visibility = View.VISIBLE
            }
            // elemento final de la lista que muestra la opción de agregar
            val dptoAgregar = UnidadDetalle()
            dptoAgregar.id = "Agregar"
            arrayListDptosComparar.add(dptoAgregar)
            val compara = object : ClickListenerCompara {
                override fun onClick(vista: View, index: Int) {
                    Log.e("position", arrayListDptosComparar.size.toString() + " " + index)

                    // Only the last position, the placeholder, opens the search; taps on real
                    // units do nothing here.
                    if (index == arrayListDptosComparar.size - 1) {
                        mostrarDialog()
                    }

                }
            }
            // A read that finishes after the screen was left has no list to show the unit in.
            val context = context ?: return
            // Item width uses the recorded recycler width; if no layout has happened yet it is 0 /
            // columnas = 0.
            adapter = AdapterComparadorRecycler(arrayListDptosComparar, compara, context, ancho / columnas, desarrollo.prototipos, this)
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerComparador.layoutManager = layoutManager
            recyclerComparador.adapter = adapter
        } else {
            Log.e("Eliminar", dpto.id +"")
            // Matches by id and removes only the first match.
            for (i in arrayListDptosComparar.indices) {
                Log.e("Eliminar", arrayListDptosComparar[i].id +"  size:  " + arrayListDptosComparar.size)
                if (dpto.id == arrayListDptosComparar[i].id) {
                    Log.e("Eliminar", "ya lo encontré " + dpto.id)
                    eliminarDpto(i, false)
                    break
                }
            }
        }
    }

    /**
     * Creates a new BuscarDpto each time so its results come back to this fragment. It does
     * nothing without clusters or a context.
     */
    private fun mostrarDialog() {
        buscarDpto = BuscarDpto(this)

        desarrollo.clusters?.let {cluster->
            context?.let {context->
                buscarDpto.inicio(cluster, desarrollo.id, activity, context, desarrollo.prototipos, false)
            }
        }

    }

    /**
     * Called from the adapter with a list position. Unlike removal through
     * departamentoSeleccionado, this also deletes the id from the saved preferences.
     */
    override fun vistaEliminar(index: Int) {
        Log.e("Eliminaraaaaa", "$index")
        eliminarDpto(index, true)
    }

    /**
     * index must be a valid position. Preferences are updated before removal because the id is
     * read from the entry at index. When removal leaves a single entry it is the placeholder, e.g.
     * [A, Agregar] minus index 0 gives [Agregar], so the list is emptied and the add card shown
     * again.
     */
    fun eliminarDpto(index: Int, eliminarShared: Boolean) {
        if (eliminarShared) {
            eliminarDptoSharedPreferences(arrayListDptosComparar[index].id)
        }
        arrayListDptosComparar.removeAt(index)

        if (arrayListDptosComparar.size == 1) {
            arrayListDptosComparar.clear()
            cardViewAddDepa.visibility = View.VISIBLE
        }
        adapter?.actualizarListado(arrayListDptosComparar)
    }

    /**
     * Pages hold up to three units, and the trailing placeholder is excluded from the count. Total
     * pages is (size - 1) / 3 rounded up: with 4 units plus placeholder, 4 / 3 = 1.33 becomes 2.33
     * and is shown as 2; with 3 units, 3 / 3 = 1.0 stays 1.
     */
    fun generarPDF(enviarAProspecto: Boolean) {
        var paginasTotales = (arrayListDptosComparar.size - 1) / 3.0
        if (paginasTotales % 1 != 0.0) {
            paginasTotales += 1.0
        }
        var noPagina = 1
        var i = 0
        paginas = ArrayList()
        // hasta tres departamentos por página; el último elemento es la opción de agregar
        while (i <= arrayListDptosComparar.size - 2) {
            // Trace with [A, B, C, D, Agregar] (size 5): i=0 takes A, then B, then C since 2 <= 2,
            // and i becomes 3, so page 1 is (A, B, C). Then i=3 takes D, the second slot takes
            // index 4 (the placeholder), 4 <= 2 fails so the third is null, and page 2 is (D,
            // Agregar, null).
            var dpto_3: UnidadDetalle? = null
            val dpto_1 = arrayListDptosComparar[i]
            Log.e("wa", "$i  " + arrayListDptosComparar[i].nombre)
            val dpto_2: UnidadDetalle? = if (i <= arrayListDptosComparar.size - 2) {
                i++
                Log.e("wa", "$i  " + arrayListDptosComparar[i].nombre)
                arrayListDptosComparar[i]
            } else {
                null
            }
            // The third slot is filled only when another entry lies beyond the second one, i.e. i
            // <= size - 3 after advancing.
            if (i <= arrayListDptosComparar.size - 3) {
                i++
                Log.e("wa", "$i  " + arrayListDptosComparar[i].nombre)
                dpto_3 = arrayListDptosComparar[i]
            }
            // Moves past the last entry used, so the next page starts on a fresh unit.
            i++
            agregarPagina(dpto_1, dpto_2, dpto_3, noPagina, paginasTotales)
            noPagina++
        }
        // Renders 2115 x 1500 landscape pages into the app's external files directory under the
        // name "Comparador". Rendering runs off the main thread while the given progress title and
        // message are shown.
        val pdf = PdfDocument(context)
        for (k in paginas.indices) {
            pdf.addPage(paginas[k])
        }
        pdf.setRenderWidth(2115)
        pdf.setRenderHeight(1500)
        pdf.setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
        pdf.setProgressTitle(R.string.titulo)
        pdf.setProgressMessage(R.string.subtitulo)
        pdf.setFileName("Comparador")

        pdf.setSaveDirectory(context!!.getExternalFilesDir(null))

        pdf.setInflateOnMainThread(false)
        Log.e("Ruuta", "${context!!.getExternalFilesDir(null)}")

        pdf.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                // Mails only when a client email was loaded; with correoCte null the finished file
                // is not sent anywhere.
                if (enviarAProspecto) {
                    correoCte?.let { correo ->
                        EnviarAProspecto().enviarCorreo2(file, correo, "Prototipo",
                            "¡Hola $nombreCte ! <br><br>Te hago llegar adjunto los layouts de los prototipos de tu interés: <br><br>" +
                                    "Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>Saludos, <br><br><br>", null, activity)
                    }
                } else {
                    // Copies the result to Downloads/Comparador.pdf, overwriting any earlier copy.
                    // It shares that copy through FileProvider with the package name as authority,
                    // which has to match the provider declared for the app.
                    val tempFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Comparador.pdf")
                    val inputAsStream = FileInputStream(file)
                    Log.e("firstAudio", "$tempFile")
                    FileUtils.copyInputStreamToFile(inputAsStream, tempFile)
                    val uri = FileProvider.getUriForFile(context!!, context!!.packageName, tempFile)
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "application/pdf"
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Cotización")
                    // Replaces the process VM policy with a fresh builder's policy, which has no
                    // detections enabled, before launching the chooser.
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    startActivity(Intent.createChooser(sharingIntent, "Compartir Cotización"))
                }
            }

            // Failures are only logged; the user sees no message.
            override fun onError(e: Exception?) {
                Log.e("Error_pdf", "$e")
            }
        })
        // Starts the rendering; the initView of each page runs during this call, not during
        // agregarPagina.
        pdf.createPdf(activity)
    }

    /**
     * Builds one page renderer. Its initView fills column 1 from unidadDetalle, column 2 only for
     * a non-null unit with precio > 0, and column 3 for any non-null unit. Everything for columns
     * 2 and 3 sits inside the check on the first unit's prototype, so if that lookup returns null
     * those columns keep their layout contents. Prices use grouping without decimals, e.g. 1234567
     * becomes 1,234,567 in an English locale.
     */
    fun agregarPagina(unidadDetalle: UnidadDetalle, unidadDetalle2: UnidadDetalle?, unidadDetalle3: UnidadDetalle?, noPagina: Int, totalPaginas: Double) {
        val prototipos = desarrollo.prototipos
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val formatter = DecimalFormat("#,###")
        val renderer = object : AbstractViewRenderer(context, R.layout.pdfcomparar) {
            override fun initView(view: View) {
                val lblNombre1 = view.findViewById<TextView>(R.id.lblNombre1)
                val lblNombre2 = view.findViewById<TextView>(R.id.lblNombre2)
                val lblNombre3 = view.findViewById<TextView>(R.id.lblNombre3)
                val lblFormatoFecha = view.findViewById<TextView>(R.id.lblFormatoFecha)
                val lblNoPagina = view.findViewById<TextView>(R.id.lblNoPagina)
                val lblPrototipo1 = view.findViewById<TextView>(R.id.lblPrototipo1)
                val lblPrototipo2 = view.findViewById<TextView>(R.id.lblPrototipo2)
                val lblPrototipo3 = view.findViewById<TextView>(R.id.lblPrototipo3)
                val imgProto1 = view.findViewById<ImageView>(R.id.imgProto1)
                val imgProto2 = view.findViewById<ImageView>(R.id.imgProto2)
                val imgProto3 = view.findViewById<ImageView>(R.id.imgProto3)
                val lblPrecio1 = view.findViewById<TextView>(R.id.lblPrecio1)
                val lblPrecio2 = view.findViewById<TextView>(R.id.lblPrecio2)
                val lblPrecio3 = view.findViewById<TextView>(R.id.lblPrecio3)
                val recyclerEspecificaciones1 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones1)
                val recyclerEspecificaciones2 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones2)
                val recyclerEspecificaciones3 = view.findViewById<RecyclerView>(R.id.recyclerEspecificaciones3)
                val linear2 = view.findViewById<LinearLayout>(R.id.linear2)
                val linear3 = view.findViewById<LinearLayout>(R.id.linear3)
                val view2 = view.findViewById<View>(R.id.view2)
                // Page label from R.string.comparador_paginas with the current page and the
                // truncated total.
                lblNoPagina.text = resources.getString(R.string.comparador_paginas, noPagina, totalPaginas.toInt())
                // The commercial name wins when present, here and for each prototype and column
                // below.
                lblNombre1.text = if (unidadDetalle.nombreComercial != null) unidadDetalle.nombreComercial else unidadDetalle.nombre
                lblFormatoFecha.text = sdf.format(Date())

                val precioFormateado = formatter.format(unidadDetalle.precio)
                lblPrecio1.text = precioFormateado
                val prototipo = prototipos?.get(unidadDetalle.idPrototipo)
                if (prototipo != null) {
                    lblPrototipo1.text = if (prototipo.nombreComercial != null) prototipo.nombreComercial else prototipo.nombre

                    // The column image is looked up in Realm by the prototype's media id and
                    // decoded from the stored file path; a missing record leaves the image view
                    // empty.
                    val realm = Realm.getDefaultInstance()

                    prototipo.imagenRef?.idMedia?.let {
                        val mediaProyecto = realm.where(MediaBD::class.java).equalTo("id", it).findFirst()

                        if (mediaProyecto != null) {
                            val bitmap = BitmapFactory.decodeFile(mediaProyecto.path)
                            imgProto1.setImageBitmap(bitmap)
                        }
                    }

                    // The spec list is the prototype's metrajes followed by its caracteristicas.
                    // When obtenerAssetsBandera returns a non-empty path, the list is passed
                    // through agregarIconosPrototipo and copied into a new ArrayList; the same
                    // steps repeat for columns 2 and 3.
                    var iconosPdf= arrayListOf<InfoDpto>()

                    prototipo.metrajes?.let {
                        iconosPdf= it.arrayListMetrajes
                    }
                    prototipo.caracteristicas?.let {
                        iconosPdf.addAll(it.arrayListCaracteristicas)
                    }

                    val rutaBandera= DescargaMenu().obtenerAssetsBandera(context)
                    Log.e("Guardado--->", "es  $rutaBandera")
                    if (rutaBandera.isNotEmpty()) {
                        iconosPdf = ArrayList(DescargaMenu().agregarIconosPrototipo(iconosPdf, context, rutaBandera))
                    } else {
                        Log.e("Guardado--->", "es  vacia")
                    }

                    val especificaciones = AdapterEspecificaciones(
                        iconosPdf,
                        context!!
                    )
                    recyclerEspecificaciones1.layoutManager = LinearLayoutManager(context)
                    recyclerEspecificaciones1.adapter = especificaciones

                    if (unidadDetalle2 != null) {
                        // A non-positive price hides both the column and its separator view2; a
                        // null unit does the same.
                        if (unidadDetalle2.precio > 0) {
                            lblNombre2.text = if (unidadDetalle2.nombreComercial != null) unidadDetalle2.nombreComercial else unidadDetalle2.nombre
                            val proto2 = prototipos?.get(unidadDetalle2.idPrototipo)
                            if (proto2 != null) {
                                lblPrototipo2.text = if (proto2.nombreComercial != null) proto2.nombreComercial else proto2.nombre
                                proto2.imagenRef?.idMedia?.let {
                                    val mediaProyecto2 = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", it).findFirst()

                                    if (mediaProyecto2 != null) {
                                        val bitmap2 = BitmapFactory.decodeFile(mediaProyecto2.path)
                                        imgProto2.setImageBitmap(bitmap2)
                                    }
                                }

                                var iconosPdfDos= arrayListOf<InfoDpto>()


                                proto2.metrajes?.let {
                                    iconosPdfDos= it.arrayListMetrajes
                                }

                                proto2.caracteristicas?.let {
                                    iconosPdfDos.addAll(it.arrayListCaracteristicas)
                                }

                                val rutaBanderaDos= DescargaMenu().obtenerAssetsBandera(context)
                                Log.e("Guardado--->", "es  $rutaBanderaDos")
                                if (rutaBanderaDos.isNotEmpty()) {
                                    iconosPdfDos = ArrayList(DescargaMenu().agregarIconosPrototipo(iconosPdfDos, context, rutaBanderaDos))
                                } else {
                                    Log.e("Guardado--->", "es  vacia")
                                }

                                val especificaciones2 = AdapterEspecificaciones(
                                    iconosPdfDos,
                                    context!!
                                )
                                recyclerEspecificaciones2.layoutManager = LinearLayoutManager(context)
                                recyclerEspecificaciones2.adapter = especificaciones2

                            }

                            // Set for any unit with a positive price, even when its prototype
                            // lookup returns null.
                            lblPrecio2.text = formatter.format(unidadDetalle2.precio)
                        } else {
                            Log.e("No_mostrar", "1")
                            linear2.visibility = View.GONE
                            view2.visibility = View.GONE
                        }
                    } else {
                        Log.e("No_mostrar", "2")
                        linear2.visibility = View.GONE
                        view2.visibility = View.GONE
                    }

                    // Column 3 is hidden only when no third unit exists. It has no price check,
                    // and its price is set only when its prototype is found.
                    if (unidadDetalle3 != null) {
                        lblNombre3.text = if (unidadDetalle3.nombreComercial != null) unidadDetalle3.nombreComercial else unidadDetalle3.nombre
                        val proto3 = prototipos?.get(unidadDetalle3.idPrototipo)
                        if (proto3 != null) {
                            lblPrototipo3.text = if (proto3.nombreComercial != null) proto3.nombreComercial else proto3.nombre
                            val realm3 = Realm.getDefaultInstance()
                            proto3.imagenRef?.idMedia?.let {
                                val mediaProyecto3 = realm3.where(MediaBD::class.java).equalTo("id", it).findFirst()

                                if (mediaProyecto3 != null) {
                                    val bitmap3 = BitmapFactory.decodeFile(mediaProyecto3.path)
                                    imgProto3.setImageBitmap(bitmap3)
                                }

                            }

                            lblPrecio3.text = formatter.format(unidadDetalle3.precio)
                            var iconosPdfTres= arrayListOf<InfoDpto>()

                            proto3.metrajes?.let {
                                iconosPdfTres= it.arrayListMetrajes
                            }
                            proto3.caracteristicas?.let {
                                iconosPdfTres.addAll(it.arrayListCaracteristicas)
                            }

                            val rutaBanderaTres= DescargaMenu().obtenerAssetsBandera(context)
                            Log.e("Guardado--->", "es  $rutaBanderaTres")
                            if (rutaBanderaTres.isNotEmpty()) {
                                iconosPdfTres = ArrayList(DescargaMenu().agregarIconosPrototipo(iconosPdfTres, context, rutaBanderaTres))
                            } else {
                                Log.e("Guardado--->", "es  vacia")
                            }

                            val especificaciones3 = AdapterEspecificaciones(
                                iconosPdfTres,
                                context!!
                            )
                            recyclerEspecificaciones3.layoutManager = LinearLayoutManager(context)
                            recyclerEspecificaciones3.adapter = especificaciones3

                        }
                    } else {
                        Log.e("No_mostrar", "3sdf")
                        linear3.visibility = View.GONE
                    }
                }
            }
        }
        paginas.add(renderer)
    }

    /**
     * Reads Corporativos/{corporativo}/Unidades/{idUnidad}. dpto is filled by the success listener
     * and read by the complete listener, so a failed read or a document without data leaves it
     * null and nothing is added. The document id is copied onto the object, and units with an
     * empty idPrototipo are dropped.
     */
    fun conslultaDpto(idUnidad: String, idDesarrollo: String) {
            activity?.let {
                var dpto: UnidadDetalle?=null
                FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(it)).collection("Unidades")
                    .document(idUnidad)
                    .get()
                    .addOnSuccessListener {documentSnapshot->
                        if (documentSnapshot.data != null) {
                            dpto= documentSnapshot.toObject(UnidadDetalle::class.java)
                        }
                    }
                    .addOnCompleteListener {
                        dpto?.let {it.id=idUnidad
                            if (it.idPrototipo != "") {
                                obtenerPrototipo(it)
                            }
                        }
                    }
            }

    }

    /**
     * The unit is added through actualizarListaDptos whether or not the prototype read succeeds;
     * only nombreProto depends on it. Without an attached activity nothing happens.
     */
    fun obtenerPrototipo(unidad: UnidadDetalle) {
        activity?.let{
            val dbFirestore = FirebaseFirestore.getInstance()
            var prototipoPref:Prototipo?=null
            val corporativo = Utilerias().obtenerCorporativo(it)
            dbFirestore.collection("Corporativos").document(corporativo).collection("Prototipos")
                .document(unidad.idPrototipo).get()
                .addOnSuccessListener { documentSnapshot ->
                    if (documentSnapshot.data != null) {
                        prototipoPref = documentSnapshot.toObject(Prototipo::class.java)
                    }
                }.addOnCompleteListener {
                    Log.e("unidadunidad", "${unidad.idPrototipo}" )
                    prototipoPref?.let {prototipo->
                        unidad.nombreProto = prototipo.nombre
                    }
                    actualizarListaDptos(unidad, true)
                }
        }
    }

    /**
     * Removes every saved entry with the given id and writes the rest back as JSON with a
     * synchronous commit. When nothing is saved yet, preferences are left as they are.
     */
    fun eliminarDptoSharedPreferences(idUnidadFiltro: String) {
        activity?.let {
            val sharedPrefersI: SharedPreferences = it.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
            val gson = Gson()
            val json = sharedPrefersI.getString("arrayIdDptos", null)
            if (json != null) {
                val array= gson.fromJson(json, Array<DptoComparar>::class.java)
                val idsDptosGuardados = array.toMutableList()
                val iterator = idsDptosGuardados.iterator()
                while (iterator.hasNext()) {
                    val idGuardado = iterator.next()
                    if (idGuardado.id == idUnidadFiltro) {
                        iterator.remove()
                    }
                }
                Log.e("idisGuardados", "eliminado "+idUnidadFiltro)
                for (i in idsDptosGuardados.indices) {
                    Log.e("idisGuardados", idsDptosGuardados[i].toString() + "")
                }
                val editor = sharedPrefersI.edit()
                val gsonGuardar = Gson()
                val jsonGuardar = gsonGuardar.toJson(idsDptosGuardados)
                Log.e("json", "$json")

                editor.putString("arrayIdDptos", jsonGuardar)
                editor.commit()
                Log.e("idisGuardados", "wawawawa")
            }
        }
    }


}
