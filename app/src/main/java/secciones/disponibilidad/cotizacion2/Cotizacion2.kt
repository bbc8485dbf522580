package secciones.disponibilidad.cotizacion2

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.squareup.picasso.Picasso
import elvovo.Desarrollos
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CotizacionLocal
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import modelo.EsquemasResumen
import modelo.ImagenRef
import modelo.InfoDpto
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import registro.LeadsListado
import secciones.DisponibilidadID
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.cotizacion.AdapterCluster
import secciones.disponibilidad.cotizacion.AdapterDesarrollos
import secciones.disponibilidad.cotizacion.AdapterEsquemasCorasol
import secciones.disponibilidad.cotizacion.AdapterUnidades
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.disponibilidad.cotizacion.FuncionesCRMCotizar
import secciones.disponibilidad.cotizacion.VistaNivel
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeController
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeControllerActions
import utilerias.EnviarAProspecto
import utilerias.MyCallback
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    /**
     * Starts as the static detail from DisponibilidadID and is replaced by cambioDesarrollo. The
     * footer, the delivery text, the currency and the scheme list are all read from it.
     */
    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    /**
     * Set in actualizarCotizacion to the unit price plus the prototype price. It is the base that
     * the two discount fields and the scheme filter work from.
     */
    private var precioLista: Double = 0.toDouble()
    /**
     * Equals precioLista minus whatever discount v1 or v2 holds. It is passed to every scheme
     * adapter and saved as precioEnCotizacion.
     */
    private var precioFinal: Double = 0.toDouble()

    /**
     * Set in cargarEsquemasPago to the month count from today to the delivery date; a value below
     * 1 collapses the monthly column both on screen and in the PDF.
     */
    var totalMeses: Long = 0

    /**
     * Set from the "idDesarrollo" intent extra and from the development spinner, and used to build
     * the cluster path in cambioTorre, so cambioTorre needs it assigned before it runs.
     */
    lateinit var idDesarrollo: String
    /**
     * Client id used for the CRM; it comes from the "datosCte" preferences, an EventBus lead
     * message or setIdCliente, and while it is null the CRM send in onMessageEvent does nothing.
     */
    private var idCliente: String? = null

    lateinit var spinnerDesarrollo: Spinner
    lateinit var spinnerDepartamento: Spinner
    lateinit var spinnerTorres: Spinner
    lateinit var lblTotalMts: TextView
    lateinit var lblNombrePrototipo: TextView
    lateinit var lblPrecioFinal: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblFechaEntrega: TextView

    lateinit var lblAviso: TextView
    lateinit var btnRecuperarCotizacion: LoadingButton
    lateinit var btnEnviarBD: LoadingButton
    lateinit var btnEnviarCRM: LoadingButton
    lateinit var btnEnviarCorreo: LoadingButton

    lateinit var txtCorreoCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var txtNombreCte: EditText

    lateinit var recyclerEsquemas: RecyclerView

    lateinit var mapeoVistaNivel: LinearLayout
    lateinit var vmZoom: VistaNivel
    lateinit var imgProto: ImageView
    lateinit var lblInfoDptoCot: TextView
    lateinit var lblMensualidades: TextView
    lateinit var txtHEsquema: TextView
    lateinit var txtHPrecioFinal: TextView
    lateinit var txtHEnganche: TextView
    lateinit var txtHDiferido: TextView
    lateinit var txtHDescuentos: TextView
    lateinit var txtHEscritura: TextView
    private var escalaImgMap: Double = 0.toDouble()
    /**
     * Counts unit loads so that the positions passed in the intent are applied only at the start:
     * cargarTorre uses positionCluster only while this is 0, and cargaUnidades uses positionUnidad
     * while it is 0 or 1.
     */
    private var seleccionarDpto: Int = 0
    /**
     * One text line per scheme, rebuilt by actualizarEsquema and sent to the CRM as the payment
     * scheme summary.
     */
    var esquemaPago: String = ""
    var asesor = Asesor()
    /**
     * Holds the last account seen by cargarCuentasBancarias; the bank lines on the second PDF page
     * are filled only when it is non-null.
     */
    private var cuentaBancaria: CuentaBancaria? = null

    private var screenHeigh: Double = 0.toDouble()
    /**
     * Flag copied into each scheme by addEsquema. cargarEsquemasPago resets it to false, and it
     * turns true at the first scheme whose enganche is 0.
     */
    private var lineaSuperior: Boolean = false
    private var positionUnidad: Int = 0
    private var positionCluster: Int = 0
    /**
     * Makes sure addEsquema flips lineaSuperior only once per scheme load; reset to 0 in
     * cargarEsquemasPago.
     */
    private var soloUnaVez = 0
    lateinit var v1: EditText
    lateinit var v2: EditText

    private var arrayEspecificaciones = ArrayList<InfoDpto>() // informacion dpto
    /**
     * Rebuilt by cargarTorre; its indexes match the tower spinner positions, which the tower
     * listener relies on to find the cluster id.
     */
    lateinit var arrayClusterResumen: ArrayList<ClusterResumen>
    /**
     * Rebuilt by cargaUnidades; its indexes match the unit spinner positions, and
     * onContactSelected searches it by unit id.
     */
    lateinit var arrayUnidadesIndice: ArrayList<UnidadDetalle>
    /**
     * The list the scheme adapters show: replaced by cargarEsquemasPago, grown by agregarEsquema
     * and shrunk by the swipe action in setupRecyclerView.
     */
    var arrayEsquemas = ArrayList<EsquemasResumen>()
    lateinit var adapterEsquemas: AdapterEsquemasCorasol
    lateinit var swipeController: SwipeController
    private var listaAsesores = arrayListOf<Asesor>()
    private var clusterSeleccionado: ClusterDetalle? = null
    lateinit var unidadActual: UnidadDetalle
    lateinit var prototipo: Prototipo
    /**
     * Kept as fields so that each watcher can detach the other before writing into its field,
     * which keeps the two from re-triggering each other.
     */
    private lateinit var watcher1: MyInputWatcher
    private lateinit var watcher2: MyInputWatcher

    /**
     * "es" picks the "español" entries of piePagina and textoEntrega and the Spanish month names;
     * any other value picks the "ingles" entries and English month names.
     */
    private var idioma: String? = "es"

    /**
     * Binds the labels that other methods write to (delivery date, prices, monthly header, scheme
     * headers) and sets their fonts. It then sets the footer notice, so it has to run after
     * desarrolloSeleccionado is assigned and before any spinner listener fires.
     */
    private fun cargarFuentes(){

        var lblA = findViewById<TextView>(R.id.textView4)
        var lblB = findViewById<TextView>(R.id.textView7)
        var lblC = findViewById<TextView>(R.id.textView5)
        var lblD = findViewById<TextView>(R.id.textView9)
        var lblE = findViewById<TextView>(R.id.textView8)
        var lblF = findViewById<TextView>(R.id.textView6)
        var lblG = findViewById<TextView>(R.id.textView10)

        lblFechaEntrega = findViewById(R.id.lblFechaEntrega)
        lblPrecioLista = findViewById(R.id.lblPrecioLista)
        lblPrecioFinal = findViewById(mx.valrofen.origina.R.id.lblPrecioFinal)
        lblAviso = findViewById(R.id.textView46)

        var lblB1 = findViewById<TextView>(R.id.textView11)
        var lblB2 = findViewById<TextView>(R.id.textView12)
        var lblB3 = findViewById<TextView>(R.id.textView13)
        var lblB4 = findViewById<TextView>(R.id.textView16)

        txtHEsquema = findViewById(R.id.textView17)
        txtHDescuentos = findViewById(R.id.textView18)
        txtHPrecioFinal = findViewById(R.id.textView23)
        txtHEnganche = findViewById(R.id.textView19)
        txtHDiferido = findViewById(R.id.textView22)
        lblMensualidades = findViewById(mx.valrofen.origina.R.id.lblMensualidades)
        txtHEscritura = findViewById(R.id.textView21)

        var vecTxtA = ArrayList<TextView>()
        vecTxtA.add(lblA)
        vecTxtA.add(lblB)
        vecTxtA.add(lblC)
        vecTxtA.add(lblD)
        vecTxtA.add(lblE)
        vecTxtA.add(lblF)
        vecTxtA.add(lblG)
        vecTxtA.add(lblFechaEntrega)
        vecTxtA.add(lblPrecioLista)
        vecTxtA.add(lblPrecioFinal)
        vecTxtA.add(lblB1)
        vecTxtA.add(lblB2)
        vecTxtA.add(lblB3)

        // vecTxtA is cleared after each setTipoLetra call, so each font goes only to the labels
        // added since the previous clear.
        Utilerias().setTipoLetra(vecTxtA, "montserrat-light.ttf", applicationContext)
        vecTxtA.clear()

        vecTxtA.add(lblB4)
        vecTxtA.add(txtHEsquema)
        vecTxtA.add(txtHDescuentos)
        vecTxtA.add(txtHPrecioFinal)
        vecTxtA.add(txtHEnganche)
        vecTxtA.add(txtHDiferido)
        vecTxtA.add(lblMensualidades)
        vecTxtA.add(txtHEscritura)
        Utilerias().setTipoLetra(vecTxtA, "Noteworthy-Lt.ttf", applicationContext)

        vecTxtA.clear()


        // The default notice alternates weights: parts 1 and 3 use the light face t and parts 2
        // and 4 the bold face tB.
        var t = Typeface.createFromAsset(assets, "montserrat-light.ttf")
        var tB = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")

        val aviso1 = getString(R.string.cotizador_aviso_1)
        val aviso2 = getString(R.string.cotizador_aviso_2)
        val aviso3 = getString(R.string.cotizador_aviso_3)
        val aviso4 = getString(R.string.cotizador_aviso_4)

        val spanAviso1 = SpannableString(aviso1)
        spanAviso1.setSpan(CustomTypefaceSpan("", t),
            0,
            aviso1.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val spanAviso2 = SpannableString(aviso2)
        spanAviso2.setSpan(CustomTypefaceSpan("", tB),
            0,
            aviso2.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val spanAviso3 = SpannableString(aviso3)
        spanAviso3.setSpan(CustomTypefaceSpan("", t),
            0,
            aviso3.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val spanAviso4 = SpannableString(aviso4)
        spanAviso4.setSpan(CustomTypefaceSpan("", tB),
            0,
            aviso4.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        var textoPie: String? = null
        // The footer text is looked up by language key in the configured piePagina map; a missing
        // configuration, key or text yields null and triggers the default notice.
        if(idioma == "es"){
            textoPie =  desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("español")?.texto
        }else{
            textoPie =  desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("ingles")?.texto
        }

        // Without a configured footer, fall back to the default notice built from the four spans
        val textoFinal = if(textoPie == null){
            TextUtils.concat(spanAviso1," ", spanAviso2," ", spanAviso3," ", spanAviso4)
        }else{
            // Stored footers carry line breaks as a backslash followed by n; e.g. the stored text
            // A\nB is shown as A, a line break, then B.
            textoPie?.replace("\\n","\n")
        }

        lblAviso.text = textoFinal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is always full screen and fixed to landscape.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_cotizacion2)


        // EventBus refuses a second registration of the same subscriber, so the check keeps a
        // re-run of onCreate from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        lblInfoDptoCot = findViewById<TextView>(R.id.lblInfoDpto)
        spinnerTorres = findViewById<Spinner>(R.id.spinnerTorres)
        spinnerDepartamento = findViewById<Spinner>(R.id.spinnerDepartamento)
        recyclerEsquemas = findViewById<RecyclerView>(R.id.recyclerEsquemas)
        btnEnviarCorreo = findViewById<LoadingButton>(R.id.btnEnviarCorreo)
        spinnerDesarrollo = findViewById<Spinner>(R.id.spinnerDesarrollo)
        btnEnviarCRM = findViewById<LoadingButton>(R.id.btnEnviarCRM)
        btnRecuperarCotizacion = findViewById<LoadingButton>(R.id.btnRecuperarCotizacion)
        btnEnviarBD = findViewById<LoadingButton>(R.id.btnEnviarBD)

        lblNombrePrototipo = findViewById<TextView>(R.id.lblNombrePrototipo)
        lblTotalMts = findViewById<TextView>(R.id.lblTotalMts)

        imgProto = findViewById<ImageView>(R.id.imgProto)

        txtNombreCte = findViewById<EditText>(R.id.txtNombreCte)
        txtCorreoCte = findViewById<EditText>(R.id.txtCorreoCte)
        txtTelefonoCte = findViewById<EditText>(R.id.txtTelefonoCte)
        v1 = findViewById<EditText>(R.id.v1)
        v2 = findViewById<EditText>(R.id.v2)
        // v1 holds a discount amount and v2 the same discount as a percentage of precioLista; see
        // MyInputWatcher for how each field updates the other.
        watcher1 = MyInputWatcher(v1)
        watcher2 = MyInputWatcher(v2)
        v1.addTextChangedListener(watcher1)
        v2.addTextChangedListener(watcher2)

        val imgSalir = findViewById<ImageView>(R.id.imgSalir)
        val btnCompartir = findViewById<LoadingButton>(R.id.btnCompartir)


        var btnBuscar = findViewById<LoadingButton>(R.id.btnBuscar)


        // Language comes from the "Configuracion" preferences and defaults to "es".
        idioma = getSharedPreferences("Configuracion", Context.MODE_PRIVATE).getString("idioma", "es")
        btnEnviarCRM.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogEnviarCRM().dialogEnviarCRM(this@Cotizacion2)
            }

        })


        // Brokers never see the CRM button from here; the stored-client check below can still
        // change it for other user types.
        btnEnviarCRM.visibility =
            if (Utilerias().obtenerTipoUsuario(applicationContext) == "Broker") View.GONE else View.VISIBLE

        btnEnviarBD.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // All three client fields must be non-empty to save; the email format is checked
                // only by the email button, not here.
                if ((txtNombreCte.text.toString() != "") && (txtTelefonoCte.text.toString() != "") && (txtCorreoCte.text.toString() != "")) {
                    guardarCotizacion(
                        txtNombreCte.text.toString(),
                        txtTelefonoCte.text.toString(),
                        txtCorreoCte.text.toString()
                    )


                } else {
                    Toast.makeText(
                        this@Cotizacion2,
                        resources.getString(R.string.error_verifique_datos_cliente),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

        })

        btnRecuperarCotizacion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This activity is passed as the listener, so a chosen quote comes back through
                // onContactSelected.
                DialogRecuperarCotizacion().recuperarCotizacion(
                    this@Cotizacion2,
                    this@Cotizacion2.componentName,
                    this@Cotizacion2
                )


            }


        })


        spinnerDesarrollo.setEnabled(false)

        // Needs recyclerEsquemas bound above, because the swipe helper and the decoration attach
        // to it.
        setupRecyclerView()
        val btnPlus = findViewById<ImageView>(R.id.imgPlus)
        btnPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                agregarEsquema()
            }

        })

        imgSalir.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // Saves the current client in "datosCte" so that the next onCreate can restore it
                // (see the read below) before the screen closes.
                val shPref = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
                val editor = shPref.edit()
                editor.putString(
                    "correo",
                    txtCorreoCte.text.toString()
                )
                editor.putString("nombre", txtNombreCte.text.toString())
                editor.putString("telefono", txtTelefonoCte.text.toString())
                editor.putString("idCliente", getIdCliente())
                editor.apply()
                Log.e("Datos", "Guardados")

                finish()
            }


        })


        val shPref = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
        val correo = shPref.getString("correo", "")!!

        // An empty stored email means no client was chosen: the fields stay editable and the CRM
        // button is hidden. Otherwise the client is restored, and an Asesor gets locked fields and
        // a visible CRM button.
        if (correo.length == 0) {

            txtNombreCte.isEnabled = true
            txtTelefonoCte.isEnabled = true
            txtCorreoCte.isEnabled = true

            btnEnviarCRM.visibility = View.GONE
        } else {

            txtCorreoCte.setText(shPref.getString("correo", ""))
            txtNombreCte.setText(shPref.getString("nombre", ""))
            txtTelefonoCte.setText(shPref.getString("telefono", ""))
            idCliente = shPref.getString("idCliente", null)
            btnEnviarCRM.visibility =
                if (Utilerias().obtenerTipoUsuario(applicationContext) == "Asesor") View.VISIBLE else View.GONE

            if (Utilerias().obtenerTipoUsuario(applicationContext) == "Asesor") {
                txtNombreCte.isEnabled = false
                txtTelefonoCte.isEnabled = false
                txtCorreoCte.isEnabled = false

            }


        }

        // Advisor contact data printed on the second PDF page; getString returns the "" default
        // when a key is missing.
        val shPref2 = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        Log.e("infoAsesor", "infoAsesor")
        asesor.nombre = shPref2.getString("nombre", "")!!
        asesor.celular = shPref2.getString("celular", "")!!
        asesor.email = shPref2.getString("email", "")!!
        asesor.callcenter = shPref2.getString("callcenter", "")!!


        btnBuscar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the lead list as a quoter; Desarrollos.corporativo must be non-null here.
                startActivity(
                    Intent(
                        this@Cotizacion2,
                        LeadsListado::class.java
                    ).putExtra(
                        "tipoUsuario",
                        Utilerias().obtenerTipoUsuario(applicationContext)
                    )
                        .putExtra("configCRM", Desarrollos.corporativo!!.configCRM)
                        .putExtra("esCotizador", true)
                )
            }

        })


        //CARGAR DATOS DE GENERALES
        if (DisponibilidadID.desarrolloDetalleEstatico != null) {
            // All remaining setup (fonts, spinners, listeners, bank account, email button) lives
            // inside this branch, so when the static detail is null the screen gets none of it.
            desarrolloSeleccionado = DisponibilidadID.desarrolloDetalleEstatico!!

            if (desarrolloSeleccionado != null && desarrolloSeleccionado.imagenCotizacion != null) {
                if (desarrolloSeleccionado.imagenesCotizacion!!.imagenPortada != null) {
                    Utilerias().colocarImagen(
                        desarrolloSeleccionado.imagenesCotizacion!!.imagenPortada!!,
                        null,
                        applicationContext
                    )
                }
            }
            // Habilitar o deshabilitar los botones de acuerdo a configuraciones al buscador.
            var vizBotones =
                desarrolloSeleccionado.configuracionesCotizador?.enviarCotizacionBD ?: false
            // A missing configuration or enviarCotizacionBD value counts as false and hides both
            // the recover and save buttons.
            btnRecuperarCotizacion.visibility = if (vizBotones) View.VISIBLE else View.GONE
            btnEnviarBD.visibility = if (vizBotones) View.VISIBLE else View.GONE

            //Setear comportamientos para este desarrollo.
            btnCompartir.setOnClickListener {
                // Sharing and emailing both go through validarPermiso; true selects the share
                // sheet in pdfCorasol.
                validarPermiso(true)

            }

            //DATOS ESTATICOS
            val dId = intent.getStringExtra("idDesarrollo")
            // idDesarrollo is assigned only when the extra is present.
            dId?.let { idDesarrollo = it }
            Log.e("idDesarrollo xD", dId + "")
            // Lists the visible developments sorted by key. Only entries that are enApp and not
            // eliminado are counted by i, so i2 becomes the spinner position of dId; e.g. keys a,
            // b, c with b hidden and dId equal to c's id give the list [a, c] and i2 = 1. If dId
            // is not found, i2 stays 0.
            var arrayDesarrolloDetalle = ArrayList<DesarrolloResumen>()
            var i = 0
            var i2 = 0
            if (Desarrollos.corporativo != null && Desarrollos.corporativo!!.desarrollos != null) {
                Desarrollos.corporativo!!.desarrollos!!.entries.sortedWith(compareBy { it.key }).forEach { (key, value) ->
                    if (value.enApp && !value.eliminado) {
                        arrayDesarrolloDetalle.add(DesarrolloResumen(value))
                        if (value.id == dId) {
                            i2 = i
                        }
                        i++
                    }

                }
            }

            // Called here because cargarFuentes reads desarrolloSeleccionado, which was assigned
            // above.
            cargarFuentes()

            //DATOS ESTATICOS - CLUSTER DETALLE
            val cluster: ClusterDetalle? = intent.getSerializableExtra("desarrollo") as? ClusterDetalle
            positionCluster = intent.getIntExtra("positionCluster", 0)
            positionUnidad = intent.getIntExtra("positionUnidad", 0)

            spinnerDesarrollo.adapter = AdapterDesarrollos(applicationContext, arrayDesarrolloDetalle)
            spinnerDesarrollo.setSelection(i2)
            spinnerDesarrollo.onItemSelectedListener = object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    l: Long
                ) {
                    Log.e(
                        "CambioDesarrollo",
                        arrayDesarrolloDetalle.get(pos).id.toString()
                    )
                    // idDesarrollo is updated before cambioDesarrollo so that the later
                    // cambioTorre calls build their path under the new development.
                    idDesarrollo = arrayDesarrolloDetalle.get(pos).id

                    cambioDesarrollo(arrayDesarrolloDetalle.get(pos).id)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }


            //SPINNER DE TORRES DEL DESARROLLO
            spinnerTorres.onItemSelectedListener = object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    l: Long
                ) {
                    Log.e(
                        "cambioTorre",
                        arrayClusterResumen[pos].id.toString()
                    )
                    // The position indexes arrayClusterResumen, which cargarTorre filled in the
                    // same order as the spinner adapter.
                    cambioTorre(arrayClusterResumen[pos].id)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

            if (DisponibilidadID.desarrolloDetalleEstatico != null) {
                // The tower listener is attached first, so the selection made while loading the
                // towers leads on to cambioTorre.
                cargarTorre(DisponibilidadID.desarrolloDetalleEstatico!!.clusters)
            }


            //SPINNER DE DEPARTAMENTOS DE CADA TORRE
            spinnerDepartamento.onItemSelectedListener = object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    l: Long
                ) {

                    // The unit at the chosen position becomes the current unit, and
                    // actualizarCotizacion refreshes prices, schemes and the prototype data from
                    // it.
                    unidadActual = arrayUnidadesIndice[pos]
                    actualizarCotizacion()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
            //CARGAR DATOS DE CUENTA BANCARIA
            cargarCuentasBancarias(cluster!!.cuentasBancarias)


            //ENVIAR CORREO
            btnEnviarCorreo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The address must match Patterns.EMAIL_ADDRESS before a PDF is built for
                    // email; otherwise only a toast is shown.
                    if (Patterns.EMAIL_ADDRESS.matcher(txtCorreoCte.text).matches()) {
                        validarPermiso(false)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.error_correo_no_valido),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
        }
    }

    /**
     * Shows a dialog to enter the down payment, deferred and deed percentages of a new scheme.
     * The scheme is only added when the three values add up to 100.
     */
    private fun agregarEsquema() {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.agregar_esquema)
        val txtEscrituracion: EditText = alertDialog.findViewById(R.id.txtEscrituracion)
        val txtDiferido :EditText = alertDialog.findViewById(R.id.txtDiferido)
        val txtEnganche :EditText = alertDialog.findViewById(R.id.txtEnganche)
        val btnCerrar :ImageView= alertDialog.findViewById(R.id.btnCerrar)
        val btnCancelar : Button = alertDialog.findViewById(R.id.btnCancelar)
        val btnAgregar :Button= alertDialog.findViewById(R.id.btnAgregar)

        btnCerrar.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
        btnCancelar.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
        btnAgregar.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Nothing happens when any field is empty; the three values are read as whole
                // numbers.
                if(txtEnganche.text.isNotEmpty() && txtDiferido.text.isNotEmpty()
                    && txtEscrituracion.text.isNotEmpty() ){


                    // E.g. 20 + 70 + 10 = 100 adds the scheme, while 20 + 70 + 20 = 110 only shows
                    // the over-100 toast and keeps the dialog open.
                    if(txtEnganche.text.toString().toInt() +  txtDiferido.text.toString().toInt()  + txtEscrituracion.text.toString().toInt() == 100){
                        Log.e("ok","ok")
                        alertDialog.dismiss()

                        // A scheme with 0 enganche is appended at the end, and any other is
                        // inserted at the top. New schemes get descuento 0.0 and lineaSuperior
                        // false; the constructor order is descuento, diferido, enganche,
                        // escrituracion, line flag.
                        if(txtEnganche.text.toString().toDouble() == 0.0){
                            arrayEsquemas.add(EsquemasResumen(0.0,txtDiferido.text.toString().toDouble(),txtEnganche.text.toString().toDouble(), txtEscrituracion.text.toString().toDouble(),false))
                        }else{
                            arrayEsquemas.add(0,EsquemasResumen(0.0,txtDiferido.text.toString().toDouble(),txtEnganche.text.toString().toDouble(), txtEscrituracion.text.toString().toDouble(),false))
                        }

                        // Rebuilds the adapter and the esquemaPago text so that the new scheme is
                        // shown.
                        actualizarEsquema()
                    }else{
                        Toast.makeText(applicationContext,resources.getString(R.string.error_monto_mayor_100),Toast.LENGTH_SHORT).show()
                    }

                }
            }

        })

        alertDialog.setCanceledOnTouchOutside(false)
        // The keyboard stays hidden when the dialog opens, and the window fills the width with a
        // transparent background behind the layout.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }




    /**
     * Builds a two-page PDF. Page one (corasol1) holds the quote, the prototype and the schemes,
     * and page two (corasol2) holds the bank account, the advisor and the document lists. On
     * completion it either shares the file or emails it to txtCorreoCte. The renderers read
     * prototipo and unidadActual, so a unit with a matching prototype must have been loaded by
     * actualizarCotizacion first.
     */
    private fun pdfCorasol(compartir: Boolean) {

        val pageRendererPDF = object : AbstractViewRenderer(applicationContext, R.layout.corasol1) {

            override fun initView(view: View) {

                val vista = ArrayList<TextView>()
                val lblEstimado: TextView = view.findViewById(R.id.lblEstimado)
                val lblFecha: TextView = view.findViewById(R.id.lblFecha)
                val lblVigencia: TextView = view.findViewById(R.id.lblVigencia)
                val lblTextoCot: TextView = view.findViewById(R.id.lblTextoCot)
                val txtEsquemasPago: TextView = view.findViewById(R.id.txtEsquemasPago)
                val lblEsquemax: TextView = view.findViewById(R.id.lblEsquemax)
                val lblDctos: TextView = view.findViewById(R.id.lblDctos)
                val lblPrecioF: TextView = view.findViewById(R.id.lblPrecioF)
                val lblEnganch: TextView = view.findViewById(R.id.lblEnganch)
                val lblDiferidi: TextView = view.findViewById(R.id.lblDiferidi)
                val lblMensualidades: TextView = view.findViewById(mx.valrofen.origina.R.id.lblMensualidades)
                val lblEscritura: TextView = view.findViewById(R.id.lblEscritura)
                val lblInfoD: TextView = view.findViewById(R.id.lblInfoD)
                val lblPrototipoPDF: TextView = view.findViewById(R.id.lblPrototipoPDF)
                val lblEspeci: TextView = view.findViewById(R.id.lblEspeci)
                val lblMetros: TextView = view.findViewById(R.id.lblMetros)
                val lblInfoDpto: TextView = view.findViewById(R.id.lblInfoDpto)
                val imgProto: ImageView = view.findViewById(R.id.imgProto)
                val lblImportant: TextView = view.findViewById(R.id.lblImportant)

                txtEsquemasPago.text = getString(R.string.cotizador_esquemas_pago)
                lblEsquemax.text = getString(R.string.cotizador_esquemas)
                lblDctos.text = getString(R.string.cotizador_descuento)
                lblPrecioF.text = getString(R.string.cotizador_precio_final)
                lblEnganch.text = getString(R.string.cotizador_enganche)
                lblDiferidi.text = getString(R.string.cotizador_diferido)
                lblEscritura.text = getString(R.string.cotizador_escrituracion)
                lblInfoD.text = getString(R.string.cotizador_informacion_depto)
                lblEspeci.text = getString(R.string.cotizador_especificaciones)

                vista.add(lblFecha)
                vista.add(lblVigencia)
                vista.add(txtEsquemasPago)
                vista.add(lblMensualidades)
                vista.add(lblEsquemax)
                vista.add(lblDctos)
                vista.add(lblDiferidi)
                vista.add(lblEscritura)
                vista.add(lblPrecioF)
                vista.add(lblEnganch)
                vista.add(lblEspeci)

                // Three font groups in turn: Noteworthy for headings, Montserrat Regular for body
                // text, Montserrat Bold for the prototype name; vista is cleared between groups.
                Utilerias().setTipoLetra(vista,"Noteworthy-Lt.ttf",applicationContext)
                vista.clear()


                vista.add(lblEstimado)
                vista.add(lblTextoCot)
                vista.add(lblInfoD)
                vista.add(lblImportant)


                Utilerias().setTipoLetra(vista,"Montserrat-Regular.ttf",applicationContext)
                vista.clear()

                vista.add(lblPrototipoPDF)

                Utilerias().setTipoLetra(vista,"Montserrat-Bold.ttf",applicationContext)



                // Looks up the locally stored media for the prototype image by idMedia; both
                // imagenRef and idMedia must be non-null. Without a stored record the image keeps
                // its layout default.
                val mediaRef = Realm.getDefaultInstance()
                    .where(MediaBD::class.java)
                    .equalTo("id",prototipo.imagenRef!!.idMedia!!)
                    .findFirst()

                if(mediaRef != null) {
                    val path = mediaRef.path
                    val file = File(path)
                    val bitMapPrototipo = BitmapFactory.decodeFile(file.absolutePath)
                    imgProto.setImageBitmap(bitMapPrototipo)
                }


                // nombreComercial falls back to nombre, and the word "Prototipo" in it is replaced
                // with the localized label.
                val nombrePrototipoString = (prototipo.nombreComercial ?: prototipo.nombre).replace("Prototipo", getString(R.string.cotizador_prototipo))

                lblPrototipoPDF.text = nombrePrototipoString

                // Inform Text ********
                lblEstimado.text = getString(R.string.cotizador_pdf_estimado) + " " + txtNombreCte.text
                // No locale is given, so month names follow the device's default locale.
                val formato = SimpleDateFormat("MMMM d, yyyy")
                lblFecha.text = getString(R.string.cotizador_pdf_lugar) + ", " + formato.format(Date())
                val calendar = Calendar.getInstance()
                // Validity is today plus diasVigencia days; with no configured value the line
                // shows the date 30 days after today.
                val dias = desarrolloSeleccionado.configuracionesCotizador?.diasVigencia ?: 30
                calendar.add(Calendar.DATE,dias)
                lblVigencia.text = getString(R.string.cotizador_vigencia) + " " + formato.format(calendar.time)

                // Leyend info
                var space = " "
                val text1 = getString(R.string.cotizador_pdf_texto1_1)

                // The sentence alternates light fixed text with bold selected values (unit, tower,
                // development), each taken from the selected spinner item's toString and joined by
                // single spaces.
                val text2 = " " + spinnerDepartamento.selectedItem.toString()

                val text3 = getString(R.string.cotizador_pdf_texto1_2)

                val text4 = spinnerTorres.selectedItem.toString().replace("Edificio",getString(R.string.cotizador_edificio))

                val text5 = getString(R.string.cotizador_pdf_texto1_3)

                // A fixed development name inside the selection is swapped for the localized
                // cotizador_village text, and a colon ends the sentence.
                val text6 = spinnerDesarrollo.selectedItem.toString().replace("The Village", getString(R.string.cotizador_village)) + ":"

                val montserratLight: Typeface = Typeface.createFromAsset(assets, "montserrat-light.ttf")
                val montserratBold: Typeface = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")

                val strTemp = SpannableString(text1)
                val strTemp2 = SpannableString(text2)
                val strTemp3 = SpannableString(text3)
                val strTemp4 = SpannableString(text4)
                val strTemp5 = SpannableString(text5)
                val strTemp6 = SpannableString(text6)

                val custom = CustomTypefaceSpan("", montserratLight)
                val custom2 = CustomTypefaceSpan("", montserratBold)
                val custom3 = CustomTypefaceSpan("", montserratLight)
                val custom4 = CustomTypefaceSpan("", montserratBold)
                val custom5 = CustomTypefaceSpan("", montserratLight)
                val custom6 = CustomTypefaceSpan("", montserratBold)

                strTemp.setSpan(custom, 0, text1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp2.setSpan(custom2, 0, text2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp3.setSpan(custom3, 0, text3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp4.setSpan(custom4, 0, text4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp5.setSpan(custom5, 0, text5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp6.setSpan(custom6, 0, text6.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val tt = TextUtils.concat(strTemp, space, strTemp2, space, strTemp3, space, strTemp4, space, strTemp5, space, strTemp6)

                lblTextoCot.text = tt

                val aviso1  = getString(R.string.cotizador_aviso_1)

                val aviso2  = getString(R.string.cotizador_aviso_2)

                val aviso3  = getString(R.string.cotizador_aviso_3)

                val aviso4  = getString(R.string.cotizador_aviso_4)

                val strTemp1 = SpannableString(aviso1)
                val custom1 = CustomTypefaceSpan("", montserratLight)
                strTemp1.setSpan(custom1, 0, aviso1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp11 = SpannableString(aviso2)
                val custom11 = CustomTypefaceSpan("", montserratBold)
                strTemp11.setSpan(custom11, 0, aviso2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp12 = SpannableString(aviso3)
                val custom12 = CustomTypefaceSpan("", montserratLight)
                strTemp12.setSpan(custom12, 0, aviso3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp13 = SpannableString(aviso4)
                val custom13 = CustomTypefaceSpan("", montserratBold)
                strTemp13.setSpan(custom13, 0, aviso4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


                // The same footer rule as cargarFuentes: the configured text for the language if
                // any, else the four-part default notice.
                val importantText = if (idioma == "es") {
                    desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("español")?.texto
                } else {
                    desarrolloSeleccionado.configuracionesCotizador?.piePagina?.get("ingles")?.texto
                }

                lblImportant.text = importantText?.replace("\\n","\n")
                        ?: TextUtils.concat(strTemp1, space, strTemp11, space, strTemp12, space, strTemp13)

                val metrajes = prototipo.metrajes
                if (metrajes != null) {
                    // The context is set before metrajesFull is read, in the same order as in
                    // actualizarCotizacion.
                    metrajes.context = baseContext
                    val metrajesPDF = metrajes.metrajesFull

                    val intArea = metrajesPDF.indexOf("²")

                    var areaTotal = ""
                    if (unidadActual.areaTerreno != null) {
                        if (unidadActual.areaTerreno!! > 0) {
                            // A positive areaTerreno adds a first line with the value truncated to
                            // an integer; e.g. 120.7 gives "Área terreno 120  m²".
                            areaTotal = "Área terreno " + unidadActual.areaTerreno!!.toInt() + "  m²" + "\n"
                        }
                    }

                    // Puts a line break after the first "²" and drops the two characters that follow it
                    val inicio = areaTotal + metrajesPDF.substring(0,intArea+1) + "\n"

                    // E.g. for "80m², 5m²" intArea is 3, inicio ends with "80m²" and a line break,
                    // and resto starts at index 6 with "5m²".
                    val resto = metrajesPDF.substring(intArea+3,metrajesPDF.length)

                    val textoMetros = inicio + resto

                    // Doubled line breaks, e.g. from the areaTotal line, are collapsed to one.
                    lblMetros.text = textoMetros.replace("\n\n","\n")

                    // caracteristicas must be non-null whenever metrajes is present.
                    lblInfoDpto.text = prototipo.caracteristicas!!.fullName2.replace("·","")
                }

                val recyclerEsquemasPDF = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)

                // A separate adapter for the PDF, built from the current arrayEsquemas,
                // precioFinal, totalMeses and precioLista.
                val adapterEsquemasPDF = AdapterEsquemasCorasol(arrayEsquemas, applicationContext,precioFinal,totalMeses.toInt(),precioLista,14)

                recyclerEsquemasPDF?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEsquemasPDF?.adapter = adapterEsquemasPDF

                // With no months left the monthly column gets weight 0 and the six other headers
                // get 0.16 each (0.96 in total) at a fixed height of 54. Otherwise the header
                // shows the count, e.g. 18 followed by the localized word for monthly payments.
                if (totalMeses < 1) {
                    lblEsquemax.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblDctos.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblPrecioF.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblEnganch.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblDiferidi.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblMensualidades.layoutParams = layoutParamsWeight(54, 0.0f)
                    lblEscritura.layoutParams = layoutParamsWeight(54, 0.16f)
                } else {
                    lblMensualidades.text = "$totalMeses " + getString(R.string.cotizador_mensualidades)
                }


            }
        }


        // Page two shows the bank account, the advisor's contact data and the document lists for
        // individuals and companies.
        val pageRendererPDF2 = object : AbstractViewRenderer(applicationContext, R.layout.corasol2) {

            override fun initView(view: View) {


                val vista = ArrayList<TextView>()

                val lblFisica: TextView = view.findViewById(R.id.lblFisica)
                val lblMoral: TextView = view.findViewById(R.id.lblMoral)
                val lblReferencia: TextView = view.findViewById(R.id.lblReferencia)
                val lblBanco: TextView = view.findViewById(R.id.lblBanco)
                val lblClabe: TextView = view.findViewById(R.id.lblClabe)
                val lblTitular: TextView = view.findViewById(R.id.lblTitular)
                val lblNombreAsesor: TextView = view.findViewById(R.id.lblNombreAsesor)
                val lblCelAsesor: TextView = view.findViewById(R.id.lblCelAsesor)
                val lblCallCenter: TextView = view.findViewById(R.id.lblCallCenter)
                val lblCorreoAsesor: TextView = view.findViewById(R.id.lblCorreoAsesor)
                val lblApartados: TextView = view.findViewById(R.id.lblApartados)
                val lblAse: TextView = view.findViewById(R.id.lblAse)
                val lblPerFis: TextView = view.findViewById(R.id.lblPerFis)
                val lblPerMor: TextView = view.findViewById(R.id.lblPerMor)
                val lblText: TextView = view.findViewById(R.id.lblText)
                val lblText2: TextView = view.findViewById(R.id.lblText2)
                val lblText3: TextView = view.findViewById(R.id.lblText3)
                val lblText4: TextView = view.findViewById(R.id.lblText4)
                val lblText5: TextView = view.findViewById(R.id.lblText5)

                vista.add(lblText)
                vista.add(lblText2)
                vista.add(lblReferencia)
                vista.add(lblBanco)
                vista.add(lblClabe)
                vista.add(lblTitular)
                vista.add(lblNombreAsesor)
                vista.add(lblCelAsesor)
                vista.add(lblCallCenter)
                vista.add(lblCorreoAsesor)
                vista.add(lblFisica)
                vista.add(lblMoral)


                Utilerias().setTipoLetra(vista,"montserrat-light.ttf",applicationContext)
                vista.clear()


                vista.add(lblText5)

                // lblText5 gets the light font in a call of its own.
                Utilerias().setTipoLetra(vista,"montserrat-light.ttf",applicationContext)
                vista.clear()

                vista.add(lblText3)
                vista.add(lblText4)
                vista.add(lblTitular)
                vista.add(lblReferencia)
                vista.add(lblBanco)
                vista.add(lblClabe)
                vista.add(lblNombreAsesor)
                vista.add(lblCelAsesor)
                vista.add(lblCallCenter)
                vista.add(lblCorreoAsesor)

                // Several labels (titular, reference, bank, clabe, advisor fields) are in both the
                // light list and this bold list; the bold call comes last.
                Utilerias().setTipoLetra(vista,"montserrat-boldok.ttf",applicationContext)
                vista.clear()

                // reference ***

                if (cuentaBancaria != null){

                    lblTitular.text = getString(R.string.cotizador_pdf_titular) + ": " + cuentaBancaria!!.titular

                    lblReferencia.text = getString(R.string.cotizador_pdf_referencia) + ": " + cuentaBancaria!!.referencia

                    lblBanco.text = getString(R.string.cotizador_pdf_banco) + ": " + cuentaBancaria!!.banco

                    lblClabe.text = getString(R.string.cotizador_pdf_clabe) + ": " + cuentaBancaria!!.clabe
                }

                lblNombreAsesor.text = asesor.nombre
                lblCelAsesor.text = asesor.celular
                lblCallCenter.text = asesor.callcenter
                lblCorreoAsesor.text = asesor.email


                lblText.text = getString(R.string.cotizador_pdf_datos)

                lblText2.text = getString(R.string.cotizador_pdf_texto2)

                lblText3.text = getString(R.string.cotizador_pdf_texto3)

                lblText4.text = getString(R.string.cotizador_pdf_texto4)

                lblText5.text = getString(R.string.cotizador_pdf_texto5)

                lblApartados.text = getString(R.string.cotizador_pdf_apartados)

                lblAse.text = getString(R.string.cotizador_asesor)

                lblPerFis.text = getString(R.string.cotizador_pdf_persona_fisica)

                lblPerMor.text = getString(R.string.cotizador_pdf_persona_moral)



                // trimMargin drops the leading and trailing blank lines, leaving one document per
                // line; lines without a "|" margin are otherwise left as they are.
                lblFisica.text = ("\n" +
                        getString(R.string.cotizador_pdf_identificacion) + "\n" +
                        getString(R.string.cotizador_pdf_rfc) + "\n" +
                        getString(R.string.cotizador_pdf_curp) + "\n" +
                        getString(R.string.cotizador_pdf_domicilio) + "\n" +
                        getString(R.string.cotizador_pdf_acta_nacimiento) + "\n").trimMargin()

                lblMoral.text = ("\n" +
                        getString(R.string.cotizador_pdf_acta_constitutiva) + "\n" +
                        getString(R.string.cotizador_pdf_poder_representante) + "\n" +
                        getString(R.string.cotizador_pdf_identificacion) + "\n" +
                        getString(R.string.cotizador_pdf_rfc_moral) + "\n" +
                        getString(R.string.cotizador_pdf_domicilio) + "\n").trimMargin()
            }
        }

        pageRendererPDF.setReuseBitmap(true)

        val pdfDocument = PdfDocument(applicationContext)

        pdfDocument.addPage(pageRendererPDF)
        pdfDocument.addPage(pageRendererPDF2)
        // Pages are rendered at 2115 by 2900 pixels in portrait A4.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(2900)
        pdfDocument.setOrientation(PdfDocument.A4_MODE.PORTRAIT)
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Cotizaci\u00c3\u00b3n")
        // The PDF is first written to the app-specific external files directory.
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        // Page views are not inflated on the main thread.
        pdfDocument.setInflateOnMainThread(false)

        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                if (compartir) {
                    Log.e("compart", "irrrrrr")

                    // Sharing copies the generated file to the public Downloads folder as
                    // Cotizacion.pdf, replacing any earlier file of that name.
                    val tmpFile = File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ).toString() + "/Cotizacion.pdf")

                    val inputStream = FileInputStream(file)

                    Log.e("firstAudio", "" + tmpFile.toString())

                    FileUtils.copyInputStreamToFile(inputStream, tmpFile)


                    // The FileProvider authority is the package name, so the provider declared in
                    // the manifest must use that same authority.
                    val contentUri = FileProvider.getUriForFile(applicationContext, applicationContext.getPackageName(), tmpFile)
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    // The read grant lets the receiving app open the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.type = "application/pdf"
                    val i = Intent.createChooser(sendIntent, "Compartir Cotizaci\u00c3\u00b3n")
                    // The chooser is started from the application context rather than an Activity,
                    // which requires FLAG_ACTIVITY_NEW_TASK.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(i)

                } else {
                    // The email path shows the button's loading state and passes the button to
                    // EnviarAProspecto together with the file, address, subject and body.
                    btnEnviarCorreo.showLoading()

                    val enviarCorreo = EnviarAProspecto()
                    val correo = txtCorreoCte.text.toString()
                    val subject = "Cotizacion " + spinnerDesarrollo.selectedItem.toString()
                    val body = "Cotizaci\u00c3\u00b3n de la unidad " + spinnerDepartamento.selectedItem.toString()

                    enviarCorreo.enviarCorreo2(file, correo, subject, body, btnEnviarCorreo, applicationContext)

                }

            }

            // Failures are logged and told to the user. Neither the share sheet nor the email is
            // triggered.
            override fun onError(e: Exception?) {
                Log.e("Error_generar_pdf", "$e")
                Toast.makeText(applicationContext, R.string.error_generar_pdf, Toast.LENGTH_LONG).show()
            }
        })

        // Starts rendering both pages; the result arrives in the callback above.
        pdfDocument.createPdf(this)

    }

    /**
     * Rebuilds esquemaPago and a new scheme adapter from arrayEsquemas. Each scheme's discount is
     * taken off precioFinal. E.g. with precioFinal 1,000,000 and a scheme of 20/70/10 with a 5
     * discount, the line reads "20.0% - 70.0% - 10.0% | Descuento: 5.0% |$950,000".
     * DecimalFormat("#,###") rounds to whole units.
     */
    private fun actualizarEsquema(){
        val formatx = DecimalFormat("#,###")
        esquemaPago = ""
        for (i in 0 until arrayEsquemas.size) {
            val precioDescontado = precioFinal - (precioFinal * arrayEsquemas[i].descuento / 100)
            esquemaPago += "${arrayEsquemas[i].enganche}% - ${arrayEsquemas[i].diferido}% - ${arrayEsquemas[i].escrituracion}%" +
                    "${" "} | Descuento:${" "}${arrayEsquemas[i].descuento}% |" +
                    "$${formatx.format(precioDescontado)}" + " \n"
        }
        // Each call replaces adapterEsquemas, and the swipe action in setupRecyclerView notifies
        // whatever adapter this field holds at that moment.
        adapterEsquemas = AdapterEsquemasCorasol(
            arrayEsquemas, applicationContext,precioFinal,
            totalMeses.toInt(),precioLista,14

        )
        recyclerEsquemas.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter = adapterEsquemas

    }
    /**
     * Each entry overwrites cuentaBancaria, so the last entry in the map's iteration order is
     * kept. A null or empty map leaves the previous account in place.
     */
    private fun cargarCuentasBancarias(cuentas :Map<String,CuentaBancaria>?) {
        cuentas?.let { val it = it.iterator()
             while (it.hasNext()) {
                 val elem = it.next()
                Log.e("titular", elem.value.titular)
                cuentaBancaria = elem.value
            }
        } ?:run {

        }
    }
    /**
     * Saves the quote as a new auto-id document under the corporate's "CotizacionesLocales"
     * collection and reports the outcome with a toast. It needs a selected unit (unidadActual) and
     * a signed-in Firebase user. Schemes are keyed by their 1-based order, e.g. two schemes become
     * "1" and "2".
     */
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
            esquemasJoin[count.toString()] = esquemas
        }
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

    /**
     * Reads the development document, makes it desarrolloSeleccionado, sets its cover image and
     * reloads the towers; if the document cannot be mapped, only a toast is shown.
     */
    fun cambioDesarrollo(idDesarrollo: String) {
        val request = FirebaseFirestore
            .getInstance()
            .collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext))
            .collection("Desarrollos")
            .document(idDesarrollo)

            request.get().addOnSuccessListener { snapshotDesArch ->
                snapshotDesArch.toObject(DesarrolloDetalle::class.java)?.let { desarrollo ->
                    desarrolloSeleccionado = desarrollo

                    desarrollo.imagenesCotizacion?.let { imagenesCotizacion ->
                        val imagenPortada = imagenesCotizacion.imagenPortada
                        Utilerias().colocarImagen(imagenPortada, null, applicationContext)
                    }

                    cargarTorre(
                        clusters = desarrollo.clusters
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
    /**
     * Rebuilds the tower list from the clusters that are enApp, in the comparator's orden order.
     * The intent's positionCluster is applied only on the first load, while seleccionarDpto is
     * still 0.
     */
    private fun cargarTorre(clusters: Map<String, ClusterResumen>?) {
        arrayClusterResumen = ArrayList()
        clusters?.let { clusters1 ->

         var clusterMap = clusters1.entries.sortedWith(CargarTorreComparator())
            for ((k,v) in clusterMap.iterator()) {
                if (v.enApp) arrayClusterResumen.add(v)
            }

            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)

            if (seleccionarDpto == 0) {
                spinnerTorres.setSelection(positionCluster)
            }
        } ?: run {
            // Without clusters the towers, units, image, schemes and labels are all emptied.
            Toast.makeText(applicationContext, resources.getString(R.string.error_cluster_null), Toast.LENGTH_SHORT).show()
            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)
            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, ArrayList<UnidadDetalle>())
            arrayUnidadesIndice = ArrayList<UnidadDetalle>()
            Picasso.get()
                .load(R.drawable.placeholder)
                .into(imgProto)
            limpiarEsquemas()
            // precioLista is zeroed before v1 and v2 are cleared. Clearing them runs the watchers'
            // empty branch, which sets precioFinal to that 0.0 and rebuilds the scheme text.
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
     * Sorts the cluster entries by value.orden for the tower spinner.
     */
    private class CargarTorreComparator : Comparator<Map.Entry<String,ClusterResumen>> {
        override fun compare(a: Map.Entry<String,ClusterResumen>, b: Map.Entry<String,ClusterResumen>): Int {
            // compareValues puts a null orden, if one can occur, before any value.
            return compareValues(a.value.orden, b.value.orden)
        }

    }
    /**
     * Shows an empty scheme list by swapping in an adapter over a new empty list with zero prices;
     * arrayEsquemas and esquemaPago keep their contents.
     */
    private fun limpiarEsquemas() {
        var adapterVacio = AdapterEsquemasCorasol(arrayListOf(), applicationContext, 0.0, totalMeses.toInt(),0.0,14)

        recyclerEsquemas.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter = adapterVacio
    }

    /**
     * Lists every unit of the cluster, sorted by map key, with no visibility filter.
     */
    fun cargaUnidades(unidades: Map<String, UnidadDetalle>?) {

        arrayUnidadesIndice = ArrayList()

        if (unidades != null) {

            val result = unidades.entries.sortedWith(compareBy { it.key })

            Log.e("unidades", unidades.size.toString())
            Log.e("positionUnidad", positionUnidad.toString())

            for (unidad in result) {

                val value = unidad.value

                arrayUnidadesIndice.add(value)
            }


            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, arrayUnidadesIndice)

            Log.e("seleccionarDpto", seleccionarDpto.toString())
            // The intent's positionUnidad is applied on the first two unit loads only. E.g. on
            // opening, the first load moves the counter from 0 to 1 and a second tower load moves
            // it to 2. After that a new tower keeps the spinner's default selection.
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

            // Without units the price, prototype and area labels are cleared and precioLista is
            // zeroed; v1 and v2 keep their text.
            lblPrecioLista.text = ""
            lblPrecioFinal.text = ""
            lblNombrePrototipo.text = ""
            lblTotalMts.text = ""
            Picasso.get()
                .load(R.drawable.placeholder)
                .into(imgProto)

            precioLista = 0.0
            limpiarEsquemas()


        }
    }

    /**
     * Reads Corporativos/{corporate}/Desarrollos/{idDesarrollo}/Clusters/{idCluster}. Only a
     * document with data that maps to ClusterDetalle updates clusterSeleccionado, the units and
     * the bank account; otherwise the previous cluster stays.
     */
    fun cambioTorre(idCluster: String) {
        val storeRef = FirebaseFirestore.getInstance()
        val collectionCorporativo = storeRef.collection("Corporativos")
        val collectionDesarrollos = collectionCorporativo.document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos")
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

    /**
     * Picks the delivery date, sets its label and totalMeses, and reloads arrayEsquemas from the
     * development's schemes. The date is taken from the unit if it has one, else the cluster, else
     * the development, and when none has a date, today is used after a toast. A configured
     * textoEntrega for the language replaces only the label text, while the chosen date still
     * drives the month count.
     */
    fun cargarEsquemasPago()
    {
        val meses = arrayOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")
        val monthArray = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

        // Resets the separator state so that the scheme flags start over for each load.
        soloUnaVez = 0
        lineaSuperior = false
        val yearOnlyFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        val monthFormat = SimpleDateFormat("M", Locale.getDefault())

        val desarrolloActual = desarrolloSeleccionado

        var fechaEntrega = SimpleDateFormat("dd-MM-yyyy").parse("01-07-2022")

        when {
            unidadActual.fechaEntrega != null -> {
                Log.e("fechaEntrega", "unidad")
                // The "M" format yields 1 to 12, so subtracting 1 gives the array index; e.g. a
                // March date gives 2, shown as "Marzo de" and the year in Spanish, or "March" and
                // the year otherwise.
                val month = monthFormat.format(unidadActual.fechaEntrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(unidadActual.fechaEntrega!!))
                fechaEntrega = unidadActual.fechaEntrega!!
            }
            // Reached only when the unit has no date, and then a cluster must already be loaded.
            clusterSeleccionado!!.fecha_entrega != null -> {
                Log.e("fechaEntrega", "cluster")
                val month = monthFormat.format(clusterSeleccionado!!.fecha_entrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(clusterSeleccionado!!.fecha_entrega!!))
                fechaEntrega = clusterSeleccionado!!.fecha_entrega!!
            }
            desarrolloActual.fecha_entrega != null -> {
                Log.e("fechaEntrega", "desarrollo")
                val month = monthFormat.format(desarrolloActual.fecha_entrega!!).toInt() - 1
                val monthName = if (idioma == "es") meses[month] + " de" else monthArray[month]
                val textoFinal = if (idioma == "es") desarrolloActual.configuracionesCotizador?.textoEntrega?.get("español")?.texto
                else desarrolloActual.configuracionesCotizador?.textoEntrega?.get("ingles")?.texto

                lblFechaEntrega.text = textoFinal ?: (monthName + " " + yearOnlyFormat.format(desarrolloActual.fecha_entrega!!))
                fechaEntrega = desarrolloActual.fecha_entrega!!
            }
            else -> {
                Toast.makeText(applicationContext, resources.getString(R.string.error_no_fecha_entrega), Toast.LENGTH_SHORT).show()
                lblFechaEntrega.text = ""
                fechaEntrega = Date()
            }
        }

        val diffInMonths = DiferenciaMes()
        // DiferenciaMes gives the month count between now and the chosen delivery date.
        val mesesDifEntregaActual = diffInMonths.getDiffDates(Date(), fechaEntrega, 1)
        totalMeses = mesesDifEntregaActual

        if (mesesDifEntregaActual < 1 )
        {
            // height is 0 until the view has been laid out, and that is the height the headers get
            // in that case.
            val alturaFinal = lblMensualidades.height
            txtHEsquema.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHDescuentos.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHPrecioFinal.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHEnganche.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            txtHDiferido.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
            lblMensualidades.layoutParams = layoutParamsWeight(alturaFinal, 0f)
            txtHEscritura.layoutParams = layoutParamsWeight(alturaFinal, 0.16f)
        }
        else
        {
            lblMensualidades.text  = mesesDifEntregaActual.toString() + " " + getString(R.string.cotizador_mensualidades)
        }


        // A new list is filled through addEsquema, so schemes added by hand or removed by swipe
        // are discarded on every unit change.
        arrayEsquemas = ArrayList()
        esquemasPago(desarrolloActual, clusterSeleccionado, unidadActual, precioLista, ::addEsquema)

    }

    /**
     * Width 0 lets the weight share out the row's width; e.g. six columns at 0.16 and one at 0
     * leave the last one empty.
     */
    fun layoutParamsWeight(height: Int, weight: Float): LinearLayout.LayoutParams
    {
        return LinearLayout.LayoutParams(0, height, weight)
    }

    /**
     * Public accessors for the same separator state that addEsquema updates.
     */
    fun getSoloUnaVez() = soloUnaVez
    fun getLineaSuperior() = lineaSuperior

    fun setSoloUnaVez(valor: Int) { soloUnaVez = valor }
    fun setLineaSuperior(line: Boolean) { lineaSuperior = line }

    /**
     * Adds a copy of the scheme carrying the current lineaSuperior. The schemes arrive by
     * ascending enganche, so with enganches 0, 0, 10 the first one sets the flag and all three get
     * true; when none is 0, all get false.
     */
    fun addEsquema(v: EsquemasResumen)
    {
        if (v.enganche == 0.0)
        {
            if (soloUnaVez == 0)
            {
                lineaSuperior = true
                soloUnaVez++
            }
        }

        arrayEsquemas.add(EsquemasResumen(v.descuento, v.diferido, v.enganche, v.escrituracion, lineaSuperior))
    }

    /**
     * Sets a cached image into imageView, cropped to 250 by 250 with a placeholder, when a MediaBD
     * record exists for the media id and a view is given. Without a record it asks
     * Utilerias.readDataOK to fetch the media, with a callback that does nothing, so the view is
     * not filled in this call. That branch needs a non-null context.
     */
    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, context: Context?) {

        if (imageRef == null) {
            Log.e("imageRef", "imageRef es null")
            return
        }

        val idMedia = imageRef.idMedia
        if (idMedia == null) {
            Log.e("idMedia", "idMedia es null")
            return
        }

        // Revisar si está en BD, si está se carga de ahí, en caso contrario se consulta con Utilerias
        val realm: Realm = Realm.getDefaultInstance()
        val mediaBD = realm.where(MediaBD::class.java).equalTo("id", idMedia).findFirst()

        if (mediaBD != null) {
            if (imageView != null) {
                Picasso.get().load(mediaBD.path).resize(250, 250).centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .into(imageView)
            }
        } else {
            val utilerias = Utilerias()

            val callback: MyCallback = object : MyCallback {
                override fun onCallback(file: File) {
                }
            }

            utilerias.readDataOK(callback, idMedia, context!!)

        }
    }

    /**
     * Swiping a scheme row and tapping the right action removes it from arrayEsquemas;
     * adapterEsquemas must have been set by actualizarEsquema before that.
     */
    private fun setupRecyclerView() {
        val swipeControllerActions = object : SwipeControllerActions() {
            override fun onRightClicked(position: Int) {
                arrayEsquemas.removeAt(position)
                adapterEsquemas.notifyItemRemoved(position)
                // Rows after the removed one change position, so their range is rebound as well.
                adapterEsquemas.notifyItemRangeChanged(position, adapterEsquemas.getItemCount())

            }
        }

        swipeController = SwipeController(swipeControllerActions)

        val itemTouchhelper = ItemTouchHelper(swipeController)
        itemTouchhelper.attachToRecyclerView(recyclerEsquemas)

        recyclerEsquemas.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // The decoration draws the swipe buttons on every recycler redraw.
                swipeController.onDraw(c)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Code 5 sends the current quote to the CRM, code 16 clears the client, and any other code is
     * taken as a chosen lead. With the default thread mode the handler runs on the posting thread,
     * and it touches views.
     */
    @Subscribe
    fun onMessageEvent(event: MensajeBus) {
        if(event.codigo==5){
            if(idCliente!=null){
                var descuento=0.0

                if(!(v1.text.toString().length==0)){
                    // v1 holds the currency text written by watcher2, e.g. "$12,500.00", so "$"
                    // and "," are stripped to give 12500.0; an empty v1 means no discount.
                    descuento=v1.text.toString().replace("$","").replace(",","").toDouble()
                }

                var cotizar= FuncionesCRMCotizar()
                // Needs the unit's idCRM; actualizarCotizacion hides the CRM button when it is
                // null.
                cotizar.registrarProspecto(applicationContext,idCliente!!,unidadActual.idCRM!!,descuento,precioLista,Utilerias().obtenerInfoVendedor(applicationContext),esquemaPago,btnEnviarCRM,desarrolloSeleccionado.divisa)

            }
        }else if(event.codigo==16){
            txtNombreCte.setText("")
            txtTelefonoCte.setText("")
            txtCorreoCte.setText("")

            // Clearing idCliente makes the next code 5 message do nothing until another client is
            // chosen.
            idCliente =null

            txtNombreCte.setEnabled(true)
            txtTelefonoCte.setEnabled(true)
            txtCorreoCte.setEnabled(true)

            btnEnviarCRM.visibility = View.GONE
        }
        else{
            Log.e("elcorreoes", event.lead.email)
            Log.e("hola :D", "" + event.idCliente)


            // The shown name is the lead's name and surname joined by a space.
            txtNombreCte.setText("" + event.lead.nombre + " " + event.lead.apellidos)
            txtTelefonoCte.setText(event.lead.telefono)
            txtCorreoCte.setText(event.lead.email)

            idCliente=event.idCliente

            // Only an Asesor gets the fields locked and the CRM button shown for a chosen lead.
            if (Utilerias().obtenerTipoUsuario(applicationContext).equals("Asesor")) {
                txtNombreCte.setEnabled(false)
                txtTelefonoCte.setEnabled(false)
                txtCorreoCte.setEnabled(false)
                btnEnviarCRM.visibility = View.VISIBLE
            }


        }


    }

    //EJECUCIÓN DE PERMISOS PARA LEER ESCRIBIR EN MEMORIA

    private fun validarPermiso(compartir:Boolean){
        // Asks for WRITE_EXTERNAL_STORAGE through Dexter and builds the PDF only once it is
        // granted. A denial only logs, so no PDF is made.
        Dexter.withActivity(this)

            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    Log.e("onPermission","onPermissionGranted")
                    pdfCorasol(compartir)
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {

                    // The rationale case goes straight on with the system request, without showing
                    // an explanation.
                    token!!.continuePermissionRequest()
                    Log.e("onPermission","onPermissionRationaleShouldBeShown")
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    Log.e("onPermission","onPermissionDenied")
                }

            }).check()
    }

    /**
     * Read by the exit handler, which stores the client id in "datosCte".
     */
    fun getIdCliente(): String? {
        return idCliente
    }

    fun setIdCliente(idCliente: String?) {
        this.idCliente = idCliente
    }

    /**
     * Fills the client fields from a recovered quote. For tipo 2 it also selects that quote's
     * unit, but only if the unit is in the currently loaded arrayUnidadesIndice; other tipo values
     * only fill the fields.
     */
    override fun onContactSelected(cotizacion: CotizacionLocal, tipo: Int) {
        Log.e("tipo C " + tipo, "contact C " + (cotizacion.nombreUnidad ?: "a"))
        txtNombreCte.setText(cotizacion.nombreCandidato)
        txtCorreoCte.setText(cotizacion.correoCandidato)
        txtTelefonoCte.setText(cotizacion.telefonoCandidato)

        if (tipo == 2) {
            val modelo = arrayUnidadesIndice.firstOrNull { it.id == cotizacion.idUnidad }
            if (modelo != null) {
                Log.e("Unidad existe", modelo.nombre.toString())

                unidadActual = modelo
                positionUnidad = arrayUnidadesIndice.indexOf(unidadActual)
                // setSelection can also fire the unit spinner's listener, which calls
                // actualizarCotizacion again for the same unit.
                spinnerDepartamento.setSelection(positionUnidad)
                actualizarCotizacion()
            }
        }
    }
    /**
     * Refreshes the screen for unidadActual. actualizarEsquema runs before cargarEsquemasPago
     * reloads arrayEsquemas and totalMeses. The prices, labels, image and area come from the
     * unit's prototype in the loaded cluster, and when that prototype is missing they and the
     * prototipo field stay unchanged.
     */
    fun actualizarCotizacion() {
        actualizarEsquema()
        cargarEsquemasPago()


        val utilerias = Utilerias()
        // An Asesor sees the CRM button when a client is locked in, but never for a unit without
        // idCRM; any other user type never sees it from here.
        if (utilerias.obtenerTipoUsuario(applicationContext) == "Asesor") {
            if (!txtCorreoCte.isEnabled) {
                btnEnviarCRM.visibility = View.VISIBLE
            }
            if (unidadActual.idCRM == null) {
                btnEnviarCRM.visibility = View.GONE
            }
        } else {
            btnEnviarCRM.visibility = View.GONE
        }



        clusterSeleccionado?.prototipos?.let {
            it[unidadActual.idPrototipo]?.let { prototipo ->
                this.prototipo = prototipo
                val nombreProto: String = prototipo.nombreComercial ?: prototipo.nombre
                lblNombrePrototipo.text = nombreProto
                lblPrecioLista.text = Utilerias().obtenerDivisa(unidadActual.divisa, unidadActual.precio + prototipo.precio, desarrolloSeleccionado.divisa)
                lblPrecioFinal.text = Utilerias().obtenerDivisa(unidadActual.divisa, unidadActual.precio + prototipo.precio, desarrolloSeleccionado.divisa)
                // List and final price both become unit plus prototype price, e.g. 900,000 +
                // 100,000 = 1,000,000. The discount fields keep their text until they are edited
                // again.
                precioLista = unidadActual.precio + prototipo.precio
                precioFinal = unidadActual.precio + prototipo.precio

                //Informacion Unidad

                var area = ""

                Log.e("arrayUnidadesIndice", "" + unidadActual.idNivel)

                // A failure while loading the prototype image only shows a toast and leaves the
                // rest of the update running.
                try {

                    Utilerias().colocarImagen(prototipo.imagenRef, imgProto, applicationContext)


                } catch (e: Exception) {
                    Toast.makeText(applicationContext, resources.getString(R.string.error_cargar_imagen),
                        Toast.LENGTH_SHORT).show()
                }
                arrayEspecificaciones = ArrayList()
                prototipo.metrajes?.let { metrajes ->
                    metrajes.apply {
                        // Both metrajes and caracteristicas get the context before their text is
                        // read; caracteristicas must be non-null.
                        context = baseContext
                        prototipo.caracteristicas!!.apply { context = baseContext }

                        val intArea: Int = metrajesFull.indexOf("²")
                        val areaTerreno = unidadActual.areaTerreno
                        // Only a positive land area adds a line, with the value truncated to an
                        // integer.
                        areaTerreno?.let { i ->
                            if (i.toDouble() > 0) {
                                area = "Área terreno " + i.toInt() + "  m²\n"
                            }
                        }
                        // The same split as in the PDF: up to the first "²", a line break, then
                        // everything from two characters after it.
                        area = area + metrajesFull.substring(0, intArea + 1) + "\n" + metrajesFull.substring(intArea + 3, metrajesFull.length)
                        lblTotalMts.text = area
                        lblInfoDptoCot.text = prototipo.caracteristicas!!.fullName2.replace("·", "")
                    }
                }
            }
        }
    }


    /**
     * Back does nothing on this screen; the exit icon closes it and saves the client first.
     */
    override fun onBackPressed() {

    }

    /**
     * Keeps the amount field v1 and the percentage field v2 in step and recomputes precioFinal on
     * every keystroke. The es-MX currency format writes "$" and "," into v1, which is why both are
     * stripped before parsing. E.g. with precioLista 1,000,000, typing 50,000 in v1 sets v2 to 5
     * and precioFinal to 950,000. Typing 5 in v2 sets v1 to $50,000.00 and gives the same
     * precioFinal.
     */
    inner class MyInputWatcher(private val et: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int,
                                       count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int,
                                   before: Int, count: Int) {
            val formatoMoneda = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
            val formatoDecimal = DecimalFormat("#,###")
            when (et.id) {
                R.id.v1 -> {
                    if (s.toString().replace("\$", "").replace(",", "").isNotEmpty()) {
                        // watcher2 is detached while v2 is written, so the write does not trigger
                        // v2's own branch and write back into v1.
                        v2.removeTextChangedListener(watcher2)
                        v2.setText(formatoDecimal.format((s.toString().replace("\$", "").replace(",", "").toDouble() * 100) / precioLista))
                        v2.addTextChangedListener(watcher2)
                        lblPrecioFinal.text = formatoMoneda.format(precioLista - s.toString().replace("\$", "").replace(",", "").toDouble()).toString()
                        precioFinal = precioLista - s.toString().replace("\$", "").replace(",", "").toDouble()
                        actualizarEsquema()
                    } else {
                        // An emptied field removes the discount: precioFinal goes back to
                        // precioLista.
                        lblPrecioFinal.text = formatoMoneda.format(precioLista).toString()
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
                R.id.v2 -> {
                    if (s.toString().replace("\$", "").replace(",", "").isNotEmpty()) {
                        // watcher1 is detached while v1 is written, which keeps the pair from
                        // updating each other.
                        v1.removeTextChangedListener(watcher1)
                        v1.setText(formatoMoneda.format((s.toString().replace("\$", "").replace(",", "").toDouble() * precioLista) / 100))
                        v1.addTextChangedListener(watcher1)
                        lblPrecioFinal.text = formatoMoneda.format(precioLista - ((precioLista
                                * s.toString().replace("\$", "").replace(",", "").toDouble()) / 100)).toString()
                        precioFinal = precioLista - ((precioLista
                                * s.toString().replace("\$", "").replace(",", "").toDouble()) / 100)
                        actualizarEsquema()
                    } else {
                        lblPrecioFinal.text = formatoMoneda.format(precioLista).toString()
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
            }

        }

        override fun afterTextChanged(s: Editable) {

        }

    }
}

/**
 * Hands addEsquema, by ascending enganche, the active "Unidades" schemes of desarrolloActual that
 * apply to unidadActual of clusterSeleccionado: Cotizacion2 and the Origina Cotizador both list them.
 */
fun esquemasPago(desarrolloActual: DesarrolloDetalle, clusterSeleccionado: ClusterDetalle?, unidadActual: UnidadDetalle, precioLista: Double, addEsquema: (EsquemasResumen) -> Unit)
{
    // Ordenar esquemas de Menor a MAyor
    if (desarrolloActual.esquemasPago != null)
    {
        // sortedWith is stable, so schemes with equal enganche keep the map's iteration order.
        val esquemasOrdenados = desarrolloActual.esquemasPago!!.entries.sortedWith(compareBy { it.value.enganche })

        for ((_, esquema) in esquemasOrdenados)
        {
            // Only active schemes that are not deleted are considered.
            if (esquema.activo && !esquema.eliminado)
            {
                // A null tipo counts the same as "Unidades"; any other type is skipped.
                if (esquema.tipo.equals("Unidades") || esquema.tipo == null)
                {
                    // Scope is chosen in order: a level scheme applies to units of that level
                    // within its price range, else a cluster scheme applies to its cluster, else a
                    // development scheme applies to the cluster's development.
                    if (esquema.idNivel != null)
                    {
                        val desde = esquema.precioDesde
                        val hasta = esquema.precioHasta

                        if (unidadActual.idNivel == esquema.idNivel)
                        {
                            // The range is inclusive at both ends; e.g. with desde 500,000 and
                            // hasta 1,500,000, a precioLista of 1,000,000 is added and 2,000,000
                            // is skipped.
                            if (precioLista in desde..hasta)
                            {
                                addEsquema(esquema)
                            }
                        }
                    }
                    else if (esquema.idCluster != null)
                    {
                        // Cluster and development schemes need clusterSeleccionado loaded; level
                        // schemes do not read it.
                        if (esquema.idCluster == clusterSeleccionado!!.id)
                            addEsquema(esquema)
                    }
                    else if (esquema.idDesarrollo == clusterSeleccionado!!.idDesarrollo)
                    {
                        addEsquema(esquema)
                    }
                }
            }
        }
    }
}
