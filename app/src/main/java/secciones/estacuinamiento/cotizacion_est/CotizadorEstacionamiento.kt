/*
 * Drives a landscape quote screen for one parking space or, when the esAdicional extra is set, one
 * additional unit picked on a level map. onCreate reads the cluster, level index, unit id and
 * summary labels from the intent and fills disabled spinners for development, tower, level, unit
 * and adviser. The unit list comes from the level's map points (arrayCoordenadas), each looked up
 * by unit id in the cluster's or level's unit map. Parking levels arrive as JSON in the intent,
 * while additional-unit levels come from a Firestore snapshot listener that onDestroy removes.
 * fechaEngrega sets the delivery date and month count and picks the payment schemes for the unit's
 * level, cluster or development. actualizarEsquema orders those schemes and rebuilds their list
 * whenever the unit or the discount fields v1 (amount) and v2 (percent) change, and both share
 * buttons pass the prices, the client, adviser and bank data and a bitmap of the level map to
 * EstacionamientoCotPDF.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.droidbond.loadingbutton.LoadingButton
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso

import elvovo.Desarrollos

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import modelo.Adicionales
import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import modelo.EsquemasResumen
import modelo.Fachada
import modelo.ImagenRef
import modelo.Mapeo
import modelo.Mapping
import modelo.NivelAdicionalDetalle
import modelo.Prototipo
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import secciones.AdicionalesID
import secciones.EstacionamientosID
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.cotizacion.AdapterAsesores
import secciones.disponibilidad.cotizacion.AdapterCluster
import secciones.disponibilidad.cotizacion.AdapterDesarrollos
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.estacuinamiento.UtilsEstacionamiento

import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/**
 * State moves through fields rather than parameters: the loaders set the selected unit and
 * precioLista, then datosDepartamento, fechaEngrega and actualizarEsquema read them. Callers must
 * keep that order.
 */
class CotizadorEstacionamiento : AppCompatActivity() {
    lateinit var spinnerTorres: Spinner
    lateinit var spinnerDesarrollo: Spinner
    lateinit var spinnerNivel: Spinner
    lateinit var recyclerEsquemas: RecyclerView
    lateinit var adapterEsquemas: AdapterEsquemas
    lateinit var spinnerEstacionamiento: Spinner
    lateinit var spinnerAsesores: Spinner
    /**
     * Parking levels: at first the intent's JSON array, later the name-sorted levels of the
     * cluster that a tower change loads. Indexed by nivelSeleccionado.
     */
    var arrayNivelEst: MutableList<Fachada> = ArrayList()
    /**
     * Map points of the current level. Their order becomes the unit spinner's order, and each
     * idUnidad is the key looked up in the cluster's or level's unit map.
     */
    var arrayCoordenadas: MutableList<Mapping> = ArrayList()
    /**
     * Stays false until the tower spinner's first selection event. That event is skipped, so the
     * level and unit given by the intent survive the initial setSelection.
     */
    var primeraVez = false
    var idDesarrolloSel=""

    lateinit var lblPrecioLista: TextView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblPrecioFinal: TextView
    /**
     * Month count from fechaEngrega, shown as mensualidades and handed to AdapterEsquemas as an
     * Int.
     */
    var totalMeses: Long = 0
    /**
     * Chooses the mode for the whole screen: levels, units, selected unit and static development
     * holder all switch on it.
     */
    var esAdicional: Boolean =false
    /**
     * Schemes that fechaEngrega accepted, reordered in place by actualizarEsquema.
     */
    var arrayEsquemas= ArrayList<EsquemasResumen>()

    lateinit var v1: EditText
    lateinit var v2: EditText
    private lateinit var watcher1: MyInputWatcher
    private lateinit var watcher2: MyInputWatcher
    var listaAsesores=ArrayList<Asesor>()
    /**
     * Index from the intent into the clusters sorted by name, the order cargarTorre builds.
     */
    var positionCluster:Int=0
    lateinit var adapterNivel: AdapterNivel
    lateinit var imgProto: ImageView
    lateinit var lblNombreAsesor: TextView
    lateinit var lblCelAsesor: TextView
    lateinit var lblCorreoAsesor: TextView
    lateinit var lblTitular: TextView
    lateinit var lblReferencia: TextView
    lateinit var lblMensualidades: TextView
    lateinit var lblBanco: TextView
    lateinit var lblClabe: TextView

    //pdf
    lateinit var linearMapeosEstacionamiento: LinearLayout
    lateinit var bitmap: Bitmap
    lateinit var txtNombreCte: TextView
    lateinit var txtTelefonoCte: TextView
    lateinit var txtCorreoCte: TextView
    /**
     * Prototype of the selected unit, set by datosDepartamento, null when the unit's prototype is
     * not found. Passed to the PDF.
     */
    var proto: Prototipo? = null
    /**
     * Starts as the intent's cluster and is replaced by the cluster that obtenerNiveles loads
     * after a tower change.
     */
    lateinit var clusterDetalleSeleccionado: ClusterDetalle
    lateinit var btnEnviarCorreo: LoadingButton
    // Blank, as the labels are, until the development's advisers or the cluster's bank accounts
    // fill them
    var objAsesor = Asesor().apply { nombre = ""; celular = ""; email = "" }
    var objCuentaBancaria = CuentaBancaria().apply { titular = ""; referencia = ""; banco = ""; clabe = "" }
    /**
     * List price minus the discount typed into v1 or v2. Selecting a unit resets it to that unit's
     * list price.
     */
    var precioFinal:Double = 0.0
    /**
     * Price of the selected unit. It is the base for both discount fields and for the schemes'
     * price ranges.
     */
    var precioLista:Double  = 0.0
    /**
     * Index into arrayNivelEst or arrayNivelAdi, depending on the mode.
     */
    var nivelSeleccionado=0
    /**
     * Unit id from the intent. Both loaders preselect the unit with this id, else the first one.
     */
    var idUnidadEst=""

    lateinit var arrayUnidadesEstacionamiento: ArrayList<UnidadEstacionamientoDetalle>
    lateinit var arrayUnidadesAdicionales: ArrayList<Adicionales>
    lateinit var arrayClusterResumen: ArrayList<ClusterResumen>
    lateinit var estacionamientoSeleccionado: UnidadEstacionamientoDetalle
    var adicionalSeleccionado: Adicionales?=null
    /**
     * Display height in pixels, passed on to colocarImagenNivelPDF.
     */
    var screenHeigh=0.0
    /**
     * Picked from AdicionalesID or EstacionamientosID by mode. When it is null, towers, the
     * delivery date, advisers and the PDF buttons all do nothing.
     */
    var desarrolloDetalleEstatico: DesarrolloDetalle?=null
    /**
     * Stays null until the Firestore listener in cargarNiveles delivers at least one active level.
     */
    var arrayNivelAdi: MutableList<NivelAdicionalDetalle>?=null
    /**
     * Both flags are copied from the cluster only in the obtenerNiveles callback, so they stay
     * false until a tower change in parking mode.
     */
    var mostrarEngancheCero=false
    var mostrarMensualidadCero=false
    /**
     * soloUnaVez counts zero-down schemes already flagged. lineaSuperior is the flag addEsquema
     * copies into each scheme it adds.
     */
    var soloUnaVez=0
    var lineaSuperior=false
    // The adicionales mode's listener on the cluster's levels, removed when the screen is
    // destroyed
    var registroNiveles: ListenerRegistration? = null

    /**
     * The steps keep a fixed order: cluster and bank accounts first, then levels and map points,
     * then parking units. This way fechaEngrega below already finds estacionamientoSeleccionado
     * and precioLista set in parking mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("Aqui", "aasdsdasd")
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_cotizador_estacionamiento)
        spinnerTorres = findViewById<Spinner>(R.id.spinnerTorres)
        spinnerDesarrollo = findViewById<Spinner>(R.id.spinnerDesarrollo)
        spinnerNivel = findViewById<Spinner>(R.id.spinnerNivel)
        spinnerEstacionamiento = findViewById<Spinner>(R.id.spinnerEstacionamiento)
        lblPrecioLista = findViewById(R.id.lblPrecioLista)
        lblFechaEntrega = findViewById(R.id.lblFechaEntrega)
        lblPrecioFinal = findViewById(mx.valrofen.origina.R.id.lblPrecioFinal)
        spinnerAsesores = findViewById<Spinner>(R.id.spinnerAsesores)
        lblNombreAsesor = findViewById(R.id.lblNombreAsesor)
        lblCelAsesor = findViewById(R.id.lblCelAsesor)
        lblCorreoAsesor = findViewById(R.id.lblCorreoAsesor)

        lblTitular = findViewById(R.id.lblTitular)
        lblReferencia = findViewById(R.id.lblReferencia)
        lblMensualidades = findViewById<TextView>(mx.valrofen.origina.R.id.lblMensualidades)
        lblBanco= findViewById(R.id.lblBanco)
        lblClabe = findViewById<TextView>(R.id.lblClabe)

        //pdf
        linearMapeosEstacionamiento= findViewById(R.id.linearMapeosEstacionamiento)
        recyclerEsquemas= findViewById(R.id.recyclerEsquemas)
        txtNombreCte= findViewById(R.id.txtNombreCte)
        txtTelefonoCte= findViewById(R.id.txtTelefonoCte)
        txtCorreoCte= findViewById(R.id.txtCorreoCte)

        v1 = findViewById(R.id.v1)
        v2 = findViewById(R.id.v2)
        // The watchers are kept as fields so each one can detach the other while it rewrites that
        // field.
        watcher1 = MyInputWatcher(v1)
        watcher2 = MyInputWatcher(v2)
        v1.addTextChangedListener(watcher1)
        v2.addTextChangedListener(watcher2)

        var lblNombre1= findViewById<TextView>(R.id.lblNombre1)
        var lblStatus= findViewById<TextView>(R.id.lblStatus)
        var lblUnidadRelacionada= findViewById<TextView>(R.id.lblUnidadRelacionada)
        var lblPrecio= findViewById<TextView>(R.id.lblPrecio)
        var imgProto1= findViewById<ImageView>(R.id.imgProto1)
        // Same view as imgProto1, so datosDepartamento and the intent's image at the end both draw
        // into it.
        imgProto= findViewById(R.id.imgProto1)

        findViewById<ImageView>(R.id.imgSalir).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })


        btnEnviarCorreo = findViewById<LoadingButton>(R.id.btnEnviarCorreo)
        btnEnviarCorreo.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
               parametrosPDF(
                    false
                )
            }
        })
        findViewById<LoadingButton>(R.id.btnCompartir).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                parametrosPDF(
                    true
                )
            }
        })

        // These spinners are disabled, so they change only through setSelection and adapter
        // assignments in code. Their listeners still run on those changes.
        spinnerDesarrollo.isEnabled=false
        spinnerTorres.isEnabled=false
        spinnerNivel.isEnabled=false
        spinnerEstacionamiento.isEnabled=false

        esAdicional= intent.getBooleanExtra("esAdicional" , false  )
        positionCluster= intent.getIntExtra("positionCluster" , 0  )
        // This extra and idUnidadEst are required; a missing one makes onCreate throw a
        // NullPointerException.
        idDesarrolloSel= intent.getStringExtra("idDesarrollo")!!
        var cluster= intent.getSerializableExtra("desarrollo") as? ClusterDetalle
        // This local shadows the property of the same name; both branches copy it into the
        // property, which the level map below reads.
        var nivelSeleccionado= intent.getIntExtra("nivelSeleccionado",0)
        idUnidadEst= intent.getStringExtra("idUnidadEst")!!
        var gson: Gson = GsonBuilder().create() //inicializacion objeto gson

        // The cluster extra is required too. Without it onCreate throws before any spinner is
        // filled.
        if (cluster != null) {
            clusterDetalleSeleccionado = cluster
        }else{
            throw (NullPointerException())
        }
        cargarCuentasBancarias( cluster.cuentasBancarias   )
        // In adicionales mode the levels load asynchronously in cargarNiveles, so only the index
        // is stored here. In parking mode the level spinner is filled at once.
        if (esAdicional){
            this.nivelSeleccionado=nivelSeleccionado
            Log.e("nivelSeleccioasnado",nivelSeleccionado.toString())

            cargarNiveles(intent.getStringExtra("idCluster")!!)

        }else{
            var json= intent.getStringExtra("json")
            // Parking levels arrive as a JSON array of Fachada, and the intent's level index
            // refers to that array.
            var array= gson.fromJson(json, Array<Fachada>::class.java)
            arrayNivelEst = array.toMutableList()
            this.nivelSeleccionado=nivelSeleccionado
            adapterNivel= AdapterNivel(applicationContext, arrayNivelEst  , arrayNivelAdi,  R.layout.view_drop_down_menu_dis , esAdicional)
            spinnerNivel.adapter = adapterNivel
            spinnerNivel.setSelection(nivelSeleccionado)
        }


        var json2= intent.getStringExtra("arrayUnidadesResumen")
        // These points are the initial level's units; cambioNivel later rebuilds them from a
        // level's mapeos.
        var array2= gson.fromJson(json2, Array<Mapping>::class.java)
        arrayCoordenadas=array2.toMutableList()

        // Parking units can be resolved now. Additional units wait for the level listener, which
        // calls cargarAdicionales.
        if (!esAdicional){
            cargarEstacionamientos( cluster   )
        }


        var lista=ArrayList<DesarrolloResumen>()

        var posicionDesarrollo=0
        var corporativo=Desarrollos.corporativo
        var desarrollos=corporativo?.desarrollos
        if (corporativo!=null){
            if (desarrollos!=null){
                var contador=0
                // Only developments flagged enApp and not deleted are listed, sorted by name.
                // posicionDesarrollo is the index among the listed ones, or 0 when idDesarrolloSel
                // is not among them.
                for ((k, v) in desarrollos.entries.sortedBy { it.value.nombre }) {
                    if (v.enApp && !v.eliminado ){
                        lista.add(DesarrolloResumen(v))
                        if (v.id==idDesarrolloSel){
                            posicionDesarrollo=contador
                        }
                        contador++
                    }
                }
            }
        }


        var adaptadorDesarrollos= AdapterDesarrollos(  applicationContext  , lista   ) //inicializacion de adaptadod
        spinnerDesarrollo.setAdapter(adaptadorDesarrollos)
        spinnerDesarrollo.setSelection(posicionDesarrollo)
        spinnerDesarrollo.onItemSelectedListener= object :AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
        // Keeps the unit that cargarEstacionamientos preselected from the intent.
        spinnerEstacionamiento.setSelection(spinnerEstacionamiento.selectedItemPosition)
        spinnerEstacionamiento.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            // The loaders call setSelection on this spinner, so this also runs for the preselected
            // unit. The price is set before datosDepartamento and actualizarEsquema, which both
            // read it.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                if (esAdicional){

                    adicionalSeleccionado= arrayUnidadesAdicionales[position]

                    precioLista= adicionalSeleccionado?.precio ?: 0.0
                    // Any discount already typed in v1 or v2 is not reapplied here; precioFinal
                    // restarts at the list price.
                    precioFinal= adicionalSeleccionado?.precio ?: 0.0

                }else{
                    estacionamientoSeleccionado= arrayUnidadesEstacionamiento.get(position)
                    precioLista= arrayUnidadesEstacionamiento.get(position).precio
                    precioFinal= arrayUnidadesEstacionamiento.get(position).precio
                }

                datosDepartamento()
                actualizarEsquema()
            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }

        }

        spinnerNivel.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            // Stores the index; cambioNivel then rebuilds the map points and unit list for that
            // level.
            override fun onItemSelected( p0: AdapterView<*>?,    p1: View?,  position: Int,  p3: Long  ) {
                this@CotizadorEstacionamiento.nivelSeleccionado=position
                cambioNivel()
            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }

        spinnerTorres.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            // Each tower choice after the skipped first event resets the level to 0. In parking
            // mode levels are reloaded from the cluster query; in adicionales mode they come from
            // the arrayNivelAdi already held.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                Log.e("arrayClusterResumen",  arrayClusterResumen[p2].id.toString())
                Log.e("arrayClusterResumen",  p2.toString() )
                if (primeraVez){
                    this@CotizadorEstacionamiento.nivelSeleccionado=0
                    if (esAdicional){
                        obtenerNivelesAdi()
                    }else{
                        var clusterResumen= arrayClusterResumen[p2]
                        obtenerNiveles(clusterResumen)
                    }

                }

                primeraVez=true


            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

                 }

        spinnerAsesores.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            // listaAsesores holds the map's values in iteration order, so p2 indexes the same
            // order AdapterAsesores was given.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                lblCorreoAsesor.text= listaAsesores[p2].email.toString()
                lblCelAsesor.text= listaAsesores[p2].celular.toString()
                lblNombreAsesor.text= listaAsesores[p2].nombre.toString()
                objAsesor=listaAsesores[p2]
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }

        // Each mode reads its own static development holder.
        desarrolloDetalleEstatico= if (esAdicional)
            AdicionalesID.desarrolloDetalleEstatico
        else
            EstacionamientosID.desarrolloDetalleEstatico

        // Towers, delivery date with schemes, and advisers are loaded only when a development is
        // held.
        if (desarrolloDetalleEstatico!=null){
            cargarTorre( desarrolloDetalleEstatico?.clusters  )

            fechaEngrega()

            cargaAsesores( desarrolloDetalleEstatico?.asesores)
        }
        val wm =   getSystemService( Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(metrics)
        screenHeigh= metrics.heightPixels.toDouble()
        Log.e("nivelSeleccionado",""+this.nivelSeleccionado)
       var imagenNivel= intent.getStringExtra("imagenNivel")
        Log.e("imagenNivel",""+imagenNivel)
        // cargarNiveles fills arrayNivelAdi from a listener callback, so unless that has already
        // run, mapeosPDF is null in adicionales mode.
        var mapeosPDF: Map<String, Mapeo>?= if (esAdicional)
            arrayNivelAdi?.get(this.nivelSeleccionado)?.mapeos
        else
            arrayNivelEst[this.nivelSeleccionado].mapeos
        var utilsEstacionamiento= UtilsEstacionamiento()
        var imgMapa_file= File(imagenNivel)
        utilsEstacionamiento.colocarImagenNivelPDF( imgMapa_file ,   linearMapeosEstacionamiento , 700  , mapeosPDF , nivelSeleccionado,    clusterDetalleSeleccionado  , this , applicationContext, screenHeigh    , idUnidadEst)

        lblNombre1.setText(intent.getStringExtra("lblNombre1"))
        lblStatus.setText(intent.getStringExtra("lblStatus"))
        lblUnidadRelacionada.setText(intent.getStringExtra("lblUnidadRelacionada"))
        lblPrecio.setText(intent.getStringExtra("lblPrecio"))
        // This local shadows the proto property. It only carries the media id for imgProto1 and
        // leaves the Prototipo sent to the PDF untouched.
        var proto= ImagenRef()
        proto.idMedia=intent.getStringExtra("imgProto1")
        var util= Utilerias()
        util.colocarImagen(proto , imgProto1, applicationContext)
    }

    /**
     * Stops the Firestore level listener. In parking mode registroNiveles is null and nothing is
     * removed.
     */
    override fun onDestroy() {
        registroNiveles?.remove()
        super.onDestroy()
    }

    /**
     * Requires adapterEsquemas to be initialized, and does nothing when
     * desarrolloDetalleEstatico is null. The bitmap is captured from the level map at the moment
     * of the click.
     */
    private fun parametrosPDF(isCompartir: Boolean){
        if (desarrolloDetalleEstatico!=null){
            var desarrollo=desarrolloDetalleEstatico

            bitmap= loadBitmapFromView(linearMapeosEstacionamiento)
            var estacionamientoCotPDF= EstacionamientoCotPDF()
            // Client fields are read as typed. The unit summary strings are read again from the
            // intent, not from the current selection, and spinner texts come from each selected
            // item's toString.
            estacionamientoCotPDF.generarPDF(
                isCompartir,
                applicationContext, this , txtNombreCte.text.toString(),
                objAsesor,
                objCuentaBancaria,
                spinnerDesarrollo.selectedItem.toString(),
                desarrollo?.imagenesCotizacion,
                adapterEsquemas,
                spinnerTorres.selectedItem.toString(),
                spinnerEstacionamiento.selectedItem.toString(),
                txtTelefonoCte.text,
                txtCorreoCte.text,
                precioLista,
                precioFinal,
                lblFechaEntrega.text,
                proto,
                desarrollo!!.ubicacion,
                spinnerNivel.selectedItem.toString(),
                bitmap,
                intent.getStringExtra("lblUnidadRelacionada"),
                intent.getStringExtra("lblNombre1"),
                intent.getStringExtra("lblStatus"),
                intent.getStringExtra("lblPrecio"),
                btnEnviarCorreo)
        }
    }


    /**
     * Runs from onCreate and after each tower change but not on unit selection, so the price-range
     * check uses precioLista as it stands at that call. In parking mode
     * estacionamientoSeleccionado must already be set when any active level-bound scheme exists.
     */
    fun fechaEngrega(){
        if (desarrolloDetalleEstatico!=null){
            var desarrollo=desarrolloDetalleEstatico
            var meses =arrayOf("Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre")
            var fecha= SimpleDateFormat("dd-MM-yyyy").parse(  "01-07-2022"  )
            var sdf = SimpleDateFormat("yyyy" , Locale.getDefault())
            var sdf2 = SimpleDateFormat("M" , Locale.getDefault())
            // The development's delivery date takes priority and the cluster's is the fallback.
            // Without either, a toast is shown and the month count uses the default fecha.
            if ( desarrollo?.fecha_entrega!=null){

                fecha=desarrollo?.fecha_entrega

                // The month is written without padding, so a March date gives "3", index 2, and
                // the label reads "Marzo de" plus the four-digit year.
                var mes = sdf2.format(  fecha)
                var mesLetras= meses[mes.toInt()-1]
                lblFechaEntrega.text = "${mesLetras} de ${sdf.format(  fecha)}"
            }else{
                if ( clusterDetalleSeleccionado.fecha_entrega!=null){
                    fecha=clusterDetalleSeleccionado.fecha_entrega

                    var mes = sdf2.format(  fecha)
                    var mesLetras= meses[mes.toInt()-1]
                    lblFechaEntrega.text = "${mesLetras} de ${sdf.format(  fecha)}"
                }else{
                    Toast.makeText(applicationContext , resources.getString( R.string.error_no_fecha_entrega) ,Toast.LENGTH_SHORT).show()
                }
            }
            val diff = DiferenciaMes()
            val endDate = Date()
            var tipoMeses=1
            // The result is shown as mensualidades and kept in totalMeses, which actualizarEsquema
            // converts to Int for AdapterEsquemas.
            val months = diff.getDiffDates(endDate, fecha, tipoMeses)
            totalMeses=months
            lblMensualidades.text = "${months} mensualidades"

            // Schemes are walked in key order. arrayEsquemas is rebuilt only when the development
            // has esquemasPago; otherwise the previous list stays.
            var esquemas=desarrollo?.esquemasPago
            if (esquemas!=null){
                var esquemasOrdenados=esquemas.entries.sortedBy { it.key }
                arrayEsquemas= ArrayList<EsquemasResumen>()
                for ((k, v) in esquemasOrdenados) {
                    var tipo= v?.tipo
                    if (tipo!=null){
                        Log.e("tiposh", tipo.toString())
                        // Only active, non-deleted schemes whose tipo is "Estacionamientos" are
                        // candidates, in both modes.
                        if (v.activo && v.eliminado==false ){
                            if (tipo.equals("Estacionamientos")){
                                // A scheme's scope is the most specific id it carries: level
                                // first, then cluster, then development. A scheme with an idNivel
                                // is never tested against the cluster or the development.
                                if (v.idNivel!=null){
                                    var nivelIdCotizador: String? = null
                                    // adicionalSeleccionado may be null. Then nivelIdCotizador is
                                    // null and no level-bound scheme matches.
                                    if (esAdicional){
                                        nivelIdCotizador=adicionalSeleccionado?.idNivel
                                    }else{
                                        nivelIdCotizador=estacionamientoSeleccionado.idNivel
                                    }
                                    // When both bounds are non-zero, the level must match and the
                                    // list price must fall inside them, inclusive. With bounds
                                    // 100000 and 250000, a price of 250000 qualifies and 250001
                                    // does not. If either bound is zero, only the level is
                                    // compared.
                                    if (v.precioDesde!=0.0 && v.precioHasta!=0.0){
                                        if (nivelIdCotizador==v.idNivel){
                                            if (precioLista>=v.precioDesde && precioLista<=v.precioHasta){
                                                addEsquema(v)
                                            }
                                        }
                                    }else{
                                        if (nivelIdCotizador.equals(v.idNivel , false)){
                                            addEsquema(v)
                                        }
                                    }
                                }else if(v.idCluster!=null){
                                    if (v.idCluster== clusterDetalleSeleccionado.id){
                                        addEsquema(v)
                                    }
                                }else if (v.idDesarrollo==clusterDetalleSeleccionado.idDesarrollo){
                                    addEsquema(v)
                                }

                            }


                        }

                    }

                }

            }

        }
    }
    /**
     * Copies only descuento, diferido, enganche and escrituracion plus the separator flag. With
     * mostrarEngancheCero on, the first zero-down scheme added while soloUnaVez is 0 gets
     * lineaSuperior true and every other scheme gets false. soloUnaVez is only ever increased in
     * this class, so later rebuilds flag none. With the flag off, lineaSuperior keeps its last
     * value.
     */
    fun  addEsquema(v: EsquemasResumen){
        if (mostrarEngancheCero){
            if (v.enganche==0.0){
                if (soloUnaVez==0) {
                    lineaSuperior=true
                    soloUnaVez++
                }else{
                    lineaSuperior=false
                }
            }else{
                lineaSuperior=false
            }
        }
        arrayEsquemas.add(
            EsquemasResumen(
                v.descuento,
                v.diferido,
                v.enganche,
                v.escrituracion,
                lineaSuperior
            )
        )
    }

    /**
     * Reorders arrayEsquemas by replacing it, so repeated calls give the same order, then builds a
     * new AdapterEsquemas with the current prices, month count and flags. It does not filter; that
     * is done in fechaEngrega.
     */
    private fun actualizarEsquema() {
       var engancheCeroVar=ArrayList<EsquemasResumen>()
        var mensualidadCeroVa=ArrayList<EsquemasResumen>()
        var sinCeros=ArrayList<EsquemasResumen>()
        var max = arrayEsquemas.size-1
        if (max>=0){
            for (i in 0..max ){
                var esquema=arrayEsquemas[i]

                // A scheme with enganche 0 goes to the zero-down group even if its diferido is
                // also 0. The zero-monthly group only gets schemes with a non-zero enganche.
                if (esquema?.enganche==0.0){
                    engancheCeroVar.add(esquema)
                }else if(esquema?.diferido==0.0){
                    mensualidadCeroVa.add(esquema)
                }else{
                    sinCeros.add(esquema)
                }

            }
        }

        arrayEsquemas= ArrayList<EsquemasResumen>()
        arrayEsquemas.addAll(sinCeros)
        // Schemes with neither value at zero always come first. Only the mensualidades-only
        // setting puts zero-down before zero-monthly; the other three combinations, including both
        // flags off, put zero-monthly first. With both flags off, A (enganche 10, diferido 20), B
        // (enganche 0) and C (enganche 10, diferido 0) end up as A, C, B.
        if (mostrarMensualidadCero && !mostrarEngancheCero){
            arrayEsquemas.addAll(engancheCeroVar)
            arrayEsquemas.addAll(mensualidadCeroVa)
        }else if (!mostrarMensualidadCero && mostrarEngancheCero){
            arrayEsquemas.addAll(mensualidadCeroVa) //mete primero mensualidades 0
            arrayEsquemas.addAll(engancheCeroVar)  //mete segundo los engance 0
        }else{
            Log.e("else","true y true")
            arrayEsquemas.addAll(mensualidadCeroVa)
            arrayEsquemas.addAll(engancheCeroVar)
       }
        Log.e("totalMeses",""+totalMeses)
        // adapterEsquemas is replaced on each call, and parametrosPDF reads the one built last.
        adapterEsquemas= AdapterEsquemas(arrayEsquemas,applicationContext,   precioFinal , totalMeses.toInt() , precioLista  , mostrarEngancheCero, mostrarMensualidadCero)
        recyclerEsquemas.layoutManager= LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter=  adapterEsquemas //inicializacion de adaptadod
    }




    /**
     * Builds the unit list for the selected additional level. Each point in arrayCoordenadas is
     * looked up by idUnidad in the level's unidadesAdicionales_idx, and points with no entry are
     * dropped. Points u3, u7, u9 with only u3 and u9 in the map, and idUnidadEst u9, give [u3, u9]
     * with index 1 preselected. When the level or its map is null, the list is emptied and the
     * spinner is left as it was.
     */
    private fun cargarAdicionales(cluster: ClusterDetalle){
        arrayUnidadesAdicionales= arrayListOf<Adicionales>()
        val nivel = arrayNivelAdi?.get(nivelSeleccionado)
        val unidadesAdicionales = nivel?.unidadesAdicionales_idx
        var contador=0
        if (unidadesAdicionales!=null){

            val max =arrayCoordenadas.size-1
            if (max>=0){

                for (i in 0..max ){
                    var id=arrayCoordenadas[i].idUnidad
                    var unidad= unidadesAdicionales[id]
                    if (unidad!=null) {

                        arrayUnidadesAdicionales.add(unidad)
                    }
                }
            }

            // Falls back to index 0 when idUnidadEst is not among the units, so at least one point
            // must have matched for the lookup below.
            var maxs= arrayUnidadesAdicionales.size-1
            if (maxs>=0){
                for (i in 0..maxs ) {
                    if (idUnidadEst==arrayUnidadesAdicionales[i].id){
                        contador=i
                        break
                    }
                }
            }

            // adicionalSeleccionado is set before datosDepartamento, which reads it for the price
            // label and prototype image.
            adicionalSeleccionado=arrayUnidadesAdicionales[contador]
            datosDepartamento()

            precioLista= adicionalSeleccionado?.precio ?: 0.0
            val customAdapter = AdapterEstacionamiento( applicationContext , null   , arrayUnidadesAdicionales  , R.layout.view_drop_down_menu_dis , esAdicional)
            spinnerEstacionamiento.adapter = customAdapter
            spinnerEstacionamiento.setSelection(contador)
        }
    }



    /**
     * Parking counterpart of cargarAdicionales: points are resolved against the cluster's
     * unidadesEstacionamiento, unmatched points are dropped, and the unit with id idUnidadEst is
     * preselected, else index 0. Called from onCreate and from cambioNivel after the points are
     * rebuilt. A null cluster or unit map empties the list but leaves the spinner as it was.
     */
    private fun cargarEstacionamientos(cluster: ClusterDetalle?){
        arrayUnidadesEstacionamiento= arrayListOf<UnidadEstacionamientoDetalle>()
        var contador=0
        if (cluster!=null) {

            var unidadesEstacionamiento = cluster.unidadesEstacionamiento
            if (unidadesEstacionamiento != null) {
                    val max =arrayCoordenadas.size-1
                    if (max>=0){

                        for (i in 0..max ){
                            var id=arrayCoordenadas.get(i).idUnidad
                            var unidad= unidadesEstacionamiento.get(id)
                            if (unidad!=null) {

                                arrayUnidadesEstacionamiento.add(unidad)
                            }
                        }
                    }

                    var maxs= arrayUnidadesEstacionamiento.size-1
                    if (maxs>=0){
                        for (i in 0..maxs ) {
                            if (idUnidadEst==arrayUnidadesEstacionamiento.get(i).id){
                                contador=i
                                break
                            }
                        }
                    }

                // Needs at least one matched unit. estacionamientoSeleccionado is read later by
                // datosDepartamento and fechaEngrega.
                estacionamientoSeleccionado=arrayUnidadesEstacionamiento.get(contador)
                datosDepartamento()
                precioLista= arrayUnidadesEstacionamiento.get(contador).precio

                val customAdapter = AdapterEstacionamiento( applicationContext , arrayUnidadesEstacionamiento   , null  , R.layout.view_drop_down_menu_dis , esAdicional)
                spinnerEstacionamiento.adapter = customAdapter
                spinnerEstacionamiento.setSelection(contador)

            }
        }
    }

    /**
     * Lists clusters by name, which is the order positionCluster refers to. A null map shows a
     * toast and leaves the spinner without a new adapter and arrayClusterResumen empty.
     */
    private fun cargarTorre(clusters: Map<String,ClusterResumen>?) {
        arrayClusterResumen= arrayListOf<ClusterResumen>()
        if (clusters !=null){
            for ((k, v) in clusters.entries.sortedBy { it.value.nombre }) { //ordena por nombre en orden ascendente
                arrayClusterResumen.add(v)
            }

            val customAdapter = AdapterCluster( applicationContext , arrayClusterResumen  , R.layout.view_drop_down_menu_dis)
            spinnerTorres.adapter = customAdapter
            spinnerTorres.setSelection(positionCluster)
        }else{
            Toast.makeText(applicationContext  ,resources.getString( R.string.error_cluster_null )  ,Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Reads the selected unit of the current mode. estacionamientoSeleccionado must be initialized
     * in parking mode, while adicionalSeleccionado may be null. The price label shows the raw
     * Double, not currency text.
     */
    fun datosDepartamento() {
        var precio: Double? =  if (esAdicional)
            adicionalSeleccionado?.precio
        else
            estacionamientoSeleccionado.precio

        var prototipoId = if (esAdicional)
            adicionalSeleccionado?.idPrototipo
        else
            estacionamientoSeleccionado.idPrototipo

        lblPrecioLista.text = "" + precio
        val key = prototipoId
        // proto is looked up by the unit's idPrototipo in prototiposEstacionamiento, in both
        // modes. If the cluster has no such map, proto and the image keep their previous values.
        if ( clusterDetalleSeleccionado.prototiposEstacionamiento!=null){
            proto = clusterDetalleSeleccionado.prototiposEstacionamiento?.get(key)

            if (proto != null) {
                var utilerias = Utilerias()
                utilerias.colocarImagen(proto?.imagenRef, imgProto,
                    applicationContext)
            } else {

                // A unit without a known prototype shows the placeholder and clears proto, so the
                // PDF then receives null.
                val placeholderImage = Picasso.get().load(R.drawable.placeholder)
                placeholderImage.into(imgProto)
                proto = null
            }
        }
    }

    private fun limpiarEsquemas(){
        val esquemas= AdapterEsquemas(ArrayList<EsquemasResumen>(), applicationContext,   0.0 , totalMeses.toInt() , 0.0  , mostrarEngancheCero, mostrarMensualidadCero)
        recyclerEsquemas.layoutManager= LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter=  esquemas
    }

    /**
     * Runs after a tower change in adicionales mode, with nivelSeleccionado already reset to 0. It
     * reuses arrayNivelAdi and the current clusterDetalleSeleccionado to rebuild points, units,
     * schemes and bank labels, and gives the level spinner a new adapter with the plain drop-down
     * layout.
     */
    fun obtenerNivelesAdi(){
        cambioNivel()
        fechaEngrega()
        cargarCuentasBancarias( clusterDetalleSeleccionado.cuentasBancarias   )

        adapterNivel= AdapterNivel(  applicationContext, arrayNivelEst , arrayNivelAdi  ,  R.layout.view_drop_down_menu, esAdicional)
        spinnerNivel.adapter = adapterNivel
    }

    /**
     * Empties arrayNivelEst at once and fills it only when consultaCluster answers through the
     * callback. Until then cambioNivel finds no parking levels.
     */
    fun obtenerNiveles(cluster: ClusterResumen){
        var idCluster=cluster.id
        Log.e("idCluster",idCluster.toString())
        arrayNivelEst = mutableListOf<Fachada>()
        var disponibilidadLocal= FuncionesDisponibilidad()
        var callback= object : MyCallbackClusterDetalle{
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                // The returned cluster replaces clusterDetalleSeleccionado, so from here on the
                // zero-scheme flags, bank accounts, prototypes and scheme scope all follow the new
                // tower.
                clusterDetalleSeleccionado= clusterDetalle
                mostrarEngancheCero= clusterDetalleSeleccionado.engancheCero
                mostrarMensualidadCero= clusterDetalleSeleccionado.mensualidadesCero
                var niveles=clusterDetalleSeleccionado.nivelesEstacionamientos
                if (niveles!=null){

                    // Levels are sorted by name, so index 0, set by the tower listener, is the
                    // first name.
                    var nivelesOrdenados=niveles.entries.sortedBy { it.value.nombre }
                    for ((k, v) in nivelesOrdenados) {
                        Log.e("valor", v.nombre.toString())
                        arrayNivelEst.add(v)
                    }
                    Log.e("arrayNivelEst",""+arrayNivelEst.size)
                    // cambioNivel runs before fechaEngrega so that the first level's units,
                    // selected unit and list price exist when schemes are filtered.
                    cambioNivel()

                    fechaEngrega()
                    cargarCuentasBancarias(clusterDetalleSeleccionado.cuentasBancarias)
                   adapterNivel= AdapterNivel(  applicationContext, arrayNivelEst , arrayNivelAdi  ,  R.layout.view_drop_down_menu , esAdicional)
                    spinnerNivel.adapter= adapterNivel
                }else{
                    // A cluster without parking levels gets empty level and unit adapters. The
                    // previous unit fields and prices stay as they were.
                    adapterNivel= AdapterNivel(  applicationContext, arrayNivelEst , arrayNivelAdi  ,  R.layout.view_drop_down_menu , esAdicional)
                    spinnerNivel.adapter= adapterNivel
                    var array=ArrayList<UnidadEstacionamientoDetalle>()
                    var arrayAdi=ArrayList<Adicionales>()
                    spinnerEstacionamiento.adapter= AdapterEstacionamiento(  applicationContext, array , arrayAdi  ,  R.layout.view_drop_down_menu , esAdicional)
                    //limpiar estacionamientos
                }

            }

        }
        disponibilidadLocal.consultaCluster(idDesarrolloSel,idCluster,callback , applicationContext)
    }

    /**
     * Rebuilds arrayCoordenadas from the mapeos of the level at nivelSeleccionado, keeping only
     * coordinates and unit id, then reloads the unit list. The map's iteration order becomes the
     * spinner order. nivelSeleccionado must be a valid index; when the current mode has no levels,
     * arrayCoordenadas stays empty and the unit list is not reloaded.
     */
    fun cambioNivel(){

        arrayCoordenadas= mutableListOf<Mapping>()
        if (esAdicional){
                if (!arrayNivelAdi.isNullOrEmpty() ) {
                    var mapeos=arrayNivelAdi?.get( nivelSeleccionado)?.mapeos
                    if (mapeos!=null){
                        for ((k, v) in mapeos) {
                            arrayCoordenadas.add(
                                Mapping(
                                    v.coordenadas,
                                    v.idUnidad,
                                    "",
                                    ""
                                )
                            )
                        }
                    }




                    if (esAdicional){
                        cargarAdicionales(this.clusterDetalleSeleccionado)
                    }else{

                        cargarEstacionamientos( this.clusterDetalleSeleccionado   )
                    }
                }


        } else if (arrayNivelEst.isNotEmpty()) {
                // In parking mode a level with no mapeos leaves arrayCoordenadas empty before the
                // unit reload.
                val mapeos = this.arrayNivelEst[nivelSeleccionado].mapeos
                arrayCoordenadas = mutableListOf<Mapping>()
                if (mapeos!=null) {
                    for ((k, v) in mapeos) {
                        arrayCoordenadas.add(
                            Mapping(
                                v.coordenadas,
                                v.idUnidad,
                                "",
                                ""
                            )
                        )
                }
            }
            cargarEstacionamientos( this.clusterDetalleSeleccionado   )
        }

    }

    /**
     * Advisers are listed in the map's iteration order, and the first becomes objAsesor before any
     * selection, so a non-null map needs at least one entry. A null map shows a toast, an empty
     * spinner and blank labels, and objAsesor keeps its previous value.
     */
    private fun cargaAsesores(asesores: Map<String,Asesor>?){
        this.listaAsesores= arrayListOf<Asesor>()
        if (asesores!=null){


            for ((k, v) in asesores) {
                listaAsesores.add(v)

            }
            this.objAsesor = listaAsesores[0]
            var adapterAsesores= AdapterAsesores(  applicationContext, listaAsesores )
            spinnerAsesores.adapter= adapterAsesores
        }else{
            Toast.makeText(applicationContext  ,resources.getString( R.string.error_desarrollo_sin_asesor )  ,Toast.LENGTH_LONG).show()
            var adapterAsesores= AdapterAsesores(  applicationContext, arrayListOf<Asesor>() )
            spinnerAsesores.adapter= adapterAsesores
            lblNombreAsesor.text=""
            lblCelAsesor.text=""
            lblCorreoAsesor.text=""
        }

    }

    /**
     * With several accounts the labels and objCuentaBancaria end up holding the last entry
     * iterated. objCuentaBancaria is assigned only when the map has at least one entry; otherwise it
     * keeps its previous value, blank at first.
     */
    private fun cargarCuentasBancarias(cuentasBancarias: Map<String,CuentaBancaria>?) {
        if (cuentasBancarias != null) {
            for ((k, v) in cuentasBancarias) {
                lblTitular.text = "Titular: " + v.titular
                lblReferencia.text = "Referencia: " + v.referencia
                lblBanco.text = "Banco: " + v.banco
                lblClabe.text = "CLABE: " + v.clabe
                objCuentaBancaria = v
            }
        } else {
            lblTitular.text = ""
            lblReferencia.text = ""
            lblBanco.text = ""
            lblClabe.text = ""
        }
    }

    /**
     * Captures the view at its current width and height into an ARGB_8888 bitmap, four bytes per
     * pixel: an 800 by 600 view takes 1,920,000 bytes. The view must already have a non-zero size,
     * since createBitmap rejects zero dimensions.
     */
    fun loadBitmapFromView(v: View): Bitmap {
        val b = Bitmap.createBitmap(
            v.getWidth(),
            v.getHeight(),
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(b)
        // Lays the view out at the origin with its layout params' width and height before drawing
        // it onto the bitmap's canvas.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height)
        v.draw(c)
        return b
    }


    /**
     * Listens to NivelesAdicionales under Corporativos, the id from obtenerCorporativo,
     * Desarrollos/idDesarrolloSel and Clusters/idCluster. The callback runs for the first snapshot
     * and again on every change, each time rebuilding the level spinner and the unit list.
     */
    public fun cargarNiveles(idCluster: String   ){

        var firestore = FirebaseFirestore.getInstance()
        val collectionCorporativo = firestore.collection("Corporativos")
        var utilerias= Utilerias()
        val pathCorporativo = collectionCorporativo?.document(utilerias.obtenerCorporativo(applicationContext ))
        val collectionDesarrollos = pathCorporativo?.collection("Desarrollos")
        val documents = collectionDesarrollos?.document(  idDesarrolloSel)
        val dCluster = documents?.collection("Clusters")
        var cluster= dCluster?.document( idCluster)

        var dNiveles = cluster?.collection("NivelesAdicionales")

        // The registration is kept so that onDestroy can stop the listener.
        registroNiveles = dNiveles?.addSnapshotListener(object : EventListener<QuerySnapshot>{
        override fun onEvent(value: QuerySnapshot?, e: FirebaseFirestoreException?) {

            // An error is only logged. The snapshot is still checked below, and without one
            // nothing changes.
            if (e != null) {
                Log.e("getIndicesAdicionales", "Error ")
            }


            if (value != null){
                if (value.getDocuments() != null) {
                    var lista = ArrayList<NivelAdicionalDetalle>()
                    val l = value.getDocuments()
                    for (snapshot in l) {
                        if (snapshot.getData() != null) {
                            var nivel =   snapshot.toObject(NivelAdicionalDetalle::class.java)
                            if (nivel!=null){
                                // A level must be active and not deleted to be listed.
                                if (nivel.activo==true  && !nivel.eliminado){
                                    lista.add(nivel)
                                    Log.e("Nivel", ""+nivel.id+nivel.nombre   )
                                }
                            }

                        }
                    }

                    // An empty result keeps the previous arrayNivelAdi, which is null on the first
                    // snapshot. In that case cargarAdicionales finds no level and builds no units.
                    if (lista.size >0){
                        var listaSort= lista.sortedBy { it.nombre }
                        arrayNivelAdi= ArrayList<NivelAdicionalDetalle>(listaSort)
                        Log.e("arrayNivelAdi",""+arrayNivelAdi!!.size)
                    }

                        // setSelection uses the intent's level index, which refers to this
                        // name-sorted order. cargarAdicionales then preselects idUnidadEst.
                        adapterNivel= AdapterNivel(applicationContext, arrayNivelEst , arrayNivelAdi  ,  R.layout.view_drop_down_menu_dis , esAdicional)
                        spinnerNivel.adapter = adapterNivel
                        spinnerNivel.setSelection(nivelSeleccionado)
                        cargarAdicionales(clusterDetalleSeleccionado)

                }
            }

        }
    })


    }


    /**
     * Keeps the discount amount in v1 and the discount percent in v2 in step. An edit in one field
     * rewrites the other, updates precioFinal and its label, and rebuilds the schemes. The other
     * field's watcher is removed around its setText; without that, the write would fire it and the
     * two fields would keep rewriting each other.
     */
    inner class MyInputWatcher(private val et: EditText) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // es-MX currency output puts a "$" and thousands commas into v1's text, which is why
            // both branches strip those characters before parsing.
            val format = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
            val decimalFormat = DecimalFormat("#,###")
            when (et.id) {
                R.id.v1 -> {

                    val text = s.toString().replace("$","")
                        .replace(",","")
                    if (text.length>0){
                        v2.removeTextChangedListener(watcher2)
                        // The "#,###" pattern rounds the percent to a whole number, half to even.
                        // With precioLista 200000, an amount of 25000 gives 12.5, shown as "12",
                        // while precioFinal uses the full 25000 and becomes 175000.
                        v2.setText(decimalFormat.format(
                            (text.toDouble()*100) / precioLista).toString())
                        v2.addTextChangedListener(watcher2)

                        lblPrecioFinal.text =  format.format( (precioLista-text.toDouble())  )
                        precioFinal=(precioLista-text.toDouble())
                        actualizarEsquema()

                    }else{
                        // Clearing a field restores the list price as the final price and leaves
                        // the other field's text unchanged.
                        lblPrecioFinal.text =  format.format( (precioLista)  )
                        precioFinal=(precioLista)
                        actualizarEsquema()
                    }

                }
                R.id.v2 -> {
                    val text = s.toString().replace("$","")
                        .replace(",","")
                    if (text.length>0){
                        // With precioLista 200000 and v2 "10", v1 is given the currency text for
                        // 10 * 200000 / 100 = 20000. The final price becomes 200000 - 20000 = 180000.
                        v1.removeTextChangedListener(watcher1)
                        v1.setText(format.format(
                            (text.toDouble()*precioLista) / 100).toString())
                        v1.addTextChangedListener(watcher1)
                        lblPrecioFinal.text =  format.format( precioLista-((text.toDouble()*precioLista)/100) )
                        precioFinal=precioLista-((text.toDouble()*precioLista)/100)
                        actualizarEsquema()
                    }else{
                        lblPrecioFinal.text =  format.format( (precioLista)  )
                        precioFinal=(precioLista)
                        actualizarEsquema()
                    }

               }
            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }

    }
}
