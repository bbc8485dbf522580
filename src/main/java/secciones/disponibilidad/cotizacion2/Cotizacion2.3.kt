package secciones.disponibilidad.cotizacion2

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import elvovo.Desarrollos
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import modelo.Asesor
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import registro.LeadsListado
import secciones.DisponibilidadID
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.AdapterDesarrollos
import utilerias.Utilerias

/**
 * Quotation screen. On creation it binds the views, attaches the listeners, restores the saved
 * client and advisor data, and fills the development, tower and unit spinners.
 */
class Cotizacion2 : ActivityDesarrollo(),
    DialogRecuperarCotizacion.ContactsAdapterListener {

    private var asesor: Asesor = Asesor()
    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    private var idCliente: String? = null

    lateinit var txtCorreoCte: EditText
    lateinit var txtNombreCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var spinnerTorres: Spinner
    lateinit var spinnerDepartamento: Spinner
    lateinit var spinnerDesarrollo: Spinner
    lateinit var lblTotalMts: TextView
    lateinit var lblNombrePrototipo: TextView
    lateinit var imgProto: ImageView
    lateinit var btnEnviarCorreo: LoadingButton
    lateinit var v1: EditText
    lateinit var v2: EditText
    lateinit var lblInfoDptoCot: TextView
    lateinit var btnEnviarCRM: LoadingButton
    lateinit var btnRecuperarCotizacion: LoadingButton
    lateinit var btnEnviarBD: LoadingButton
    lateinit var recyclerEsquemas: RecyclerView
    private lateinit var watcher1: MyInputWatcher
    private lateinit var watcher2: MyInputWatcher

    private var idioma: String? = "es"
    private var positionCluster =0
    private var positionUnidad=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_cotizacion2)


        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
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
        watcher1 = MyInputWatcher(v1)
        watcher2 = MyInputWatcher(v2)
        v1.addTextChangedListener(watcher1)
        v2.addTextChangedListener(watcher2)

        val imgSalir = findViewById<ImageView>(R.id.imgSalir)
        val btnCompartir = findViewById<LoadingButton>(R.id.btnCompartir)
        val f: NumberFormat = DecimalFormat("#,###")


        var btnBuscar = findViewById<LoadingButton>(R.id.btnBuscar)


        // Falls back to "es" when no language has been saved.
        idioma = getSharedPreferences("Configuracion", Context.MODE_PRIVATE).getString("idioma", "es")
        btnEnviarCRM.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogEnviarCRM().dialogEnviarCRM(this@Cotizacion2)
            }

        })


        // Final visibility is decided again below, from the saved client data and user type, so
        // this value never survives onCreate.
        btnEnviarCRM.visibility =
            if (Utilerias().obtenerTipoUsuario(applicationContext) == "Broker") View.GONE else View.VISIBLE

        btnEnviarBD.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // All three client fields must be non-empty. Text made only of spaces counts as
                // filled, because nothing is trimmed.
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
                DialogRecuperarCotizacion().recuperarCotizacion(
                    this@Cotizacion2,
                    this@Cotizacion2.componentName,
                    this@Cotizacion2
                )


            }


        })


        spinnerDesarrollo.setEnabled(false)

        setupRecyclerView()
        val btnPlus = findViewById<ImageView>(R.id.imgPlus)
        btnPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                agregarEsquema()
            }

        })

        imgSalir.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // Client data is saved under the same "datosCte" keys that onCreate reads below,
                // so reopening the screen restores this client.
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
        // An empty saved email means no client is stored. All three fields stay editable and the
        // CRM button stays hidden.
        val correo = shPref.getString("correo", "")!!

        if (correo.length == 0) {

            txtNombreCte.isEnabled = true
            txtTelefonoCte.isEnabled = true
            txtCorreoCte.isEnabled = true

            btnEnviarCRM.visibility = View.GONE
        } else {

            txtCorreoCte.setText(shPref.getString("correo", ""))
            txtNombreCte.setText(shPref.getString("nombre", ""))
            txtTelefonoCte.setText(shPref.getString("telefono", ""))
            // Stays null when no client id was saved, unlike the text fields, which default to an
            // empty string.
            idCliente = shPref.getString("idCliente", null)
            btnEnviarCRM.visibility =
                if (Utilerias().obtenerTipoUsuario(applicationContext) == "Asesor") View.VISIBLE else View.GONE

            // For the "Asesor" user type, a restored client is locked: name, phone and email
            // cannot be changed on this screen.
            if (Utilerias().obtenerTipoUsuario(applicationContext) == "Asesor") {
                txtNombreCte.isEnabled = false
                txtTelefonoCte.isEnabled = false
                txtCorreoCte.isEnabled = false

            }


        }

        val shPref2 = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        Log.e("infoAsesor", "infoAsesor")
        asesor.nombre = shPref2.getString("nombre", "")!!
        asesor.celular = shPref2.getString("celular", "")!!
        asesor.email = shPref2.getString("email", "")!!
        asesor.callcenter = shPref2.getString("callcenter", "")!!


        btnBuscar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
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
            // All development, tower, unit and bank data below depends on this shared detail. If
            // it is null, the block is skipped and the spinners stay empty.
            desarrolloSeleccionado = DisponibilidadID.desarrolloDetalleEstatico!!

            if (desarrolloSeleccionado != null && desarrolloSeleccionado.imagenCotizacion != null) {
                if (desarrolloSeleccionado!!.imagenesCotizacion!!.imagenPortada != null) {
                    Utilerias().colocarImagen(
                        desarrolloSeleccionado!!.imagenesCotizacion!!.imagenPortada!!,
                        null,
                        applicationContext
                    )
                }
            }
            // Habilitar o deshabilitar los botones de acuerdo a configuraciones al buscador.
            var vizBotones =
                desarrolloSeleccionado!!.configuracionesCotizador?.enviarCotizacionBD ?: false
            btnRecuperarCotizacion.visibility = if (vizBotones) View.VISIBLE else View.GONE
            btnEnviarBD.visibility = if (vizBotones) View.VISIBLE else View.GONE

            //Setear comportamientos para este desarrollo.
            btnCompartir.setOnClickListener {
                validarPermiso(true)

            }

            //DATOS ESTATICOS
            val dId = intent.getStringExtra("idDesarrollo")
            Log.e("idDesarrollo xD", dId + "")
            var arrayDesarrolloDetalle = ArrayList<DesarrolloResumen>()
            // i counts only developments that pass the enApp and not-eliminado filter, in key
            // order, so i2 is the position in arrayDesarrolloDetalle (the spinner's list), not in
            // the map. With keys a, b, c, b hidden and dId equal to c's id, i2 ends as 1. When no
            // id matches, i2 stays 0 and the first development is selected.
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

            cargarFuentes()

            //DATOS ESTATICOS - CLUSTER DETALLE
            val cluster: ClusterDetalle? = intent.getSerializableExtra("desarrollo") as? ClusterDetalle
            // Both positions default to 0 when the caller does not pass them.
            positionCluster = intent.getIntExtra("positionCluster", 0)
            positionUnidad = intent.getIntExtra("positionUnidad", 0)

            spinnerDesarrollo.adapter = AdapterDesarrollos(applicationContext, arrayDesarrolloDetalle)
            // i2 already refers to the filtered, sorted list given to this adapter, so it can be
            // used as the selection directly.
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
                    // The development id is stored before cambioDesarrollo runs for the same id.
                    setIdDesarrollo(arrayDesarrolloDetalle.get(pos).id)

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
                    // pos indexes arrayClusterResumen directly, so that list must stay in the same
                    // order as the items cargarTorre puts in the tower spinner.
                    cambioTorre(arrayClusterResumen[pos].id)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

            if (DisponibilidadID.desarrolloDetalleEstatico != null) {
                // Towers load only after the tower listener is attached.
                cargarTorre(DisponibilidadID.desarrolloDetalleEstatico!!.clusters)
            }


            //SPINNER DE DEPARTAMENTOS DE CADA TORRE
            spinnerDepartamento!!.onItemSelectedListener = object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    l: Long
                ) {

                    // pos indexes arrayUnidadesIndice directly; the list must already be loaded
                    // and match the unit spinner's order, or this throws.
                    var resumenUnidad = arrayUnidadesIndice!![pos]
                    setUnidadActual(resumenUnidad)
                    actualizarCotizacion()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
            //CARGAR DATOS DE CUENTA BANCARIA
            cargarCuentasBancarias(cluster!!.cuentasBancarias)


            //ENVIAR CORREO
            btnEnviarCorreo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The whole email text must match Patterns.EMAIL_ADDRESS. A partial match,
                    // such as an address followed by extra text, is rejected.
                    if (Patterns.EMAIL_ADDRESS.matcher(txtCorreoCte.text).matches()) {
                        // validarPermiso receives false here and true from the share button, so
                        // one permission check serves both the email and the share actions.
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
            val nf = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        }
    }
}
