/*
 * Shows the availability of one development as a chain of pickers (tower, facade, then prototype
 * or category) over a facade image on which every unit's outline is drawn in its status colour by
 * VistaMapaZoom. onCreateView fills the status colours, wires the buttons and calls actualizar;
 * actualizar picks the in-app towers and calls obtenerListaFachadas, whose asynchronous
 * consultaCluster callback sets the companion's clusterDetalleSeleccionado, builds the facade and
 * prototype pagers and calls obtenerFachada(0). obtenerFachada filters the units and finds the
 * facade file through Realm's MediaBD or readDataOK, and colocarFachada maps the outlines and adds
 * a new VistaMapaZoom once the container is laid out. Taps on the map, picks from the search and
 * EventBus MensajeBus events all end in mostrarInfoDpto, which fills the unit panel (price,
 * measurements, status, parking, level plan). Most handlers read clusterDetalleSeleccionado, so
 * they depend on that first callback having run.
 */
package secciones

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.creageek.segmentedbutton.SegmentedButton
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator
import elvovo.Desarrollos
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.Locale
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionVNA
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Fachada
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Mapping
import modelo.MediaBD
import modelo.Metrajes
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.AdapterPrototipo
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.FuncionesPlanoNivel
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import secciones.disponibilidad.dialog_lista_protos.DialogListaPrototipos
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.opcionales.Opcionales
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.planonivel.PlanoNivel
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import secciones.filtro_comparador.SectionAdapter
import secciones.prototipos.FuncionesPrototipo
import utilerias.MyCallback
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias
import utilerias.Variables

/**
 * Receives map taps as VistaMapaEvent and picks from the unit search as DepartamentoSeleccionado;
 * both paths end in mostrarInfoDpto.
 */
class DisponibilidadID: FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    lateinit var imgBackFachada: ImageView
    lateinit var imgNextFachada: ImageView
    lateinit var imgNextProto: ImageView
    lateinit var imgBackProto: ImageView
    lateinit var imgListarPrototipos: ImageView
    lateinit var lblCaracteristicas: TextView
    lateinit var lblNombreProto: TextView
    lateinit var checkBoxComparar: CheckBox
    lateinit var relaFach: RelativeLayout
    lateinit var btnCotizar: Button
    lateinit var indicator: CirclePageIndicator
    lateinit var lblDisponibilidad: TextView
    lateinit var linearContainer: LinearLayout
    lateinit var layoutInfoDpto: LinearLayout
    lateinit var relativeDatosDpto: RelativeLayout
    lateinit var layoutInfoStatus: LinearLayout
    lateinit var lblUnidadesComparar: TextView
    lateinit var includeListaProtos: RelativeLayout
    lateinit var lblDepartamento: TextView
    lateinit var lblAreaInterior: TextView
    lateinit var lblPrecioDpto: TextView
    lateinit var btnOpcionales: Button
    lateinit var btnImagenes: Button
    lateinit var btnPlanoNivel: Button
    /**
     * The selected unit's outline on its floor plan, taken from the NivelTipoMapeo mapeos by the
     * unit's mapeoNivel; it stays null until a unit on a mapped level is shown, and PlanoNivel
     * receives it as "coordenadasUnidad".
     */
    private var coordenadasUnidad: String? = null
    lateinit var btnEstacionamiento: Button
    lateinit var ll: LinearLayout
    lateinit var pagerNiv: PagerNivel
    private var scrollView: ScrollView? = null
    lateinit var pagerProt: PagerPrototipo
    lateinit var include_filtro: LinearLayout
    lateinit var imgBuscar: ImageView
    private var imgTacha: ImageView? = null
    /**
     * Local file of the facade that was drawn last. It is File("") until obtenerFachada resolves a
     * file, and it is passed back to colocarFachada whenever a unit choice only needs the same
     * facade redrawn.
     */
    var imagenFachada: File = File("")
    /**
     * Width of ll, written in each layout pass of colocarFachada.
     */
    private var anchoFachada = 0
    /**
     * 1 for the horizontal tablet layout and 2 otherwise; passed to BuscarDpto.inicioSinFachada
     * together with margenFiltro.
     */
    private var lineas = 0
    lateinit var adapter: SectionAdapter
    /**
     * Screen height divided by a per-layout constant; set in colocarFachada and copied into each
     * new VistaMapaZoom.
     */
    internal var escalaImgMap = 0.0
    /**
     * Index into arrayFachadas of the facade on screen, kept in step with pagerFachada.
     */
    var fachadaSeleccionada1 = 0
    /**
     * Index of the page in the prototype or category pager; 0 means obtenerFachada applies no
     * filter and shows every unit of the tower.
     */
    var prototipoSeleccionado = 0
    /**
     * Units that pass the category filter, handed to the search by setFragmentBuscar.
     * obtenerFachada clears the list each time and only refills it in category mode with a page
     * above 0, so in every other case the search gets an empty list.
     */
    var arrayListDepartamentos = ArrayList<UnidadDetalle>()
    /**
     * Read from the "desdeComparador" argument. When true, the return button and the
     * selected-units label are shown, and mostrarInfoDpto shows the unit data only for picks made
     * on the level plan.
     */
    private var desdeComparador = false
    /**
     * Hex colour stored under "fondoCombos" in the development's colours, passed to every slide
     * adapter. It is read before actualizar runs, so the first tower slides already get it.
     */
    private var fondoCombos: String? = null
    /**
     * The four level views of the selected unit's floor, taken from Nivel.vistas by direction and
     * passed to PlanoNivel; a missing direction stays null.
     */
    private var arriba: Vista? = null
    private var abajo: Vista? = null
    private var derecha: Vista? = null
    private var izquierda: Vista? = null
    /**
     * Id of the tower whose detail was requested last.
     */
    private var clusterID: String = ""
    var fontBold: Typeface? = null
    /**
     * Floor of the selected unit, stored with it in each UnidadCotizar.
     */
    private var nivel: Nivel? = null
    /**
     * Display height in pixels, read once in onCreateView; every scale and size in colocarFachada
     * derives from it.
     */
    internal var screenHeigh: Double = 0.0
    /**
     * True when the current pick came from a touch on the level plan (event 222). In that case
     * mostrarInfoDpto skips its own plan and facade redraw, because the event handler redraws the
     * facade itself.
     */
    var touchNivel = false
    /**
     * Level id handed to VistaMapaZoom when configVistaNivel.seleccionarTodosPorNivel is set.
     */
    private var idNivel: String? = null
    private var nivelTipoMapeo: NivelTipoMapeo? = null
    var numeroFachadas = 0
    private var galeriaMiniID: String? = ""
    /**
     * Id of the unit to highlight in the next drawing. colocarFachada resets it to "" right after
     * handing it to VistaMapaZoom, so a highlight lasts for one drawing only.
     */
    private var idUnidadFiltro = ""
    /**
     * Id of the unit in the panel; the comparator checkbox and the parking screen act on it.
     */
    private var unidadID = ""
    var unidadSeleccionada: UnidadDetalle? = null
    private var rutaPlanoNivel: String? = null
    var includePlanoNivel: LinearLayout? = null
    lateinit var vmZoom: VistaMapaZoom
    /**
     * Index of the selected unit within the tower's units sorted by key, sent to the quote and
     * optionals screens together with positionCluster.
     */
    private var positionUnidad = 0
    var unidades: Map<String, UnidadDetalle>? = null
    lateinit var arrPrototipo: ArrayList<GaleriaImagenes>
    /**
     * Floor-plan image of the selected unit's level; PlanoNivel receives its idMedia as
     * "rutaPlanoNivel".
     */
    private var imagenNivel: ImagenRef? = null
    /**
     * Measurements last shown (the unit's own, else its prototype's), kept so that event 7 can
     * redraw them.
     */
    private var medidas: Metrajes? = null

    private var margenFiltro = false
    /**
     * Prototype of the selected unit, or the one that an event 8 set; the comparator, optionals
     * and quote screens read its id.
     */
    var prototipoSeleccionadoUnidad: Prototipo? = null

    lateinit var btnConfiguracionesDisponibles: ImageView
    /**
     * Set only on tablets, and only when the development has configuracionesDisponibles; the
     * settings dialog uses it to decide whether the language switch appears.
     */
    private var configuracionesDisponibles: ConfiguracionesDisponibles? = null
    lateinit var pagerCl: PagerEstacionamiento

    companion object {
        /**
         * Pager of the selected prototype's images. It lives in the companion, so each new view
         * replaces the one held there.
         */
        private lateinit var mPager: ViewPager
        /**
         * Detail of the tower being shown. It lives in the companion, so it outlives this
         * instance, and each obtenerListaFachadas callback replaces it. It is lateinit, and
         * reading it before the first callback throws.
         */
        lateinit var clusterDetalleSeleccionado: ClusterDetalle
        /**
         * Every unit shown in mostrarInfoDpto is appended here. The shown code never clears it, so
         * picking the same unit twice adds it twice.
         */
        private var listaUnidades: ArrayList<UnidadCotizar> = ArrayList()
        /**
         * The development last opened in this section, set in onCreateView.
         */
        var desarrolloDetalleEstatico: DesarrolloDetalle? = null

        fun newInstance() = DisponibilidadID()

        fun getListaUnidades(): ArrayList<UnidadCotizar> {
            return listaUnidades
        }

        fun setListaUnidades(listaUnidades: ArrayList<UnidadCotizar>) {
            DisponibilidadID.listaUnidades = listaUnidades
        }

        /** The quote screen for a unit, from availability's Cotizar and from the optionals screen. */
        fun abrirCotizador(context: Context, idCotizador: String?, configVNA: ConfiguracionVNA?, clusterDetalleSeleccionado: ClusterDetalle?, positionCluster: Int, positionUnidad: Int, idDesarrollo: String?, nombreComercial: String?, idProto: String?) {
            // The exact id "CotizadorOriginaID" opens Cotizador. Any other value, null included,
            // opens Cotizacion2 after the context's resources are switched to the stored language.
            var intentCotizador: Intent? = null
            if (idCotizador == "CotizadorOriginaID") {
                intentCotizador = Intent(context, Cotizador::class.java)
            } else {
                // The language comes from the "idioma" key of the "Configuracion" preferences,
                // default "es". It is applied through updateConfiguration on the caller's context
                // before Cotizacion2 starts.
                val shared = context.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                val lenguaje = shared.getString("idioma", "es")
                Log.e("idioma", lenguaje)
                val config = Configuration()
                val locale = Locale(lenguaje)
                config.locale = locale
                context.resources.updateConfiguration(config, null)
                intentCotizador = Intent(context, Cotizacion2::class.java)
                // Only Cotizacion2 gets the commercial name and the prototype id; both screens get
                // the extras added below.
                intentCotizador.putExtra("nombre", nombreComercial)
                intentCotizador.putExtra("proto_id", idProto)
                Log.e("idioma", shared.getString("proto_id_dispo", idProto.toString()))
            }
            // intentCotizador is never null at this point, so these shared extras always go along
            // and the activity always starts.
            intentCotizador?.let {
                it.putExtra("configVNA", configVNA)
                it.putExtra("desarrollo", clusterDetalleSeleccionado)
                it.putExtra("positionCluster", positionCluster)
                it.putExtra("positionUnidad", positionUnidad)
                it.putExtra("idDesarrollo", idDesarrollo)
                context.startActivity(it)
            }
        }
    }

    var clusterSeleccionado = 0
    /**
     * Set together with clusterSeleccionado whenever the tower page changes; sent to the quote and
     * optionals screens.
     */
    private var positionCluster = 0
    var desdeListado = false
    /**
     * True once a tower's config sets categoriasPrototiposActivos; obtenerFachada then matches
     * units by prototype category instead of by prototype id.
     */
    private var filtroXcategoria = false

    /**
     * Active prototypes of the tower, sorted by orden; rebuilt in each consultaCluster callback.
     */
    lateinit var arrayPrototipo:ArrayList<Prototipo>
    /**
     * The prototypes that FuncionesDisponibilidad.colocarPrototiposCombo placed in the prototype
     * pager.
     */
    var arrayProtoCombo:ArrayList<Prototipo> = ArrayList()
    lateinit var imgBackCluster: ImageView
    lateinit var imgNextCluster: ImageView
    /**
     * arrayProtoCombo sorted by idCategoria, then by orden. In prototype mode obtenerFachada picks
     * the filter prototype from this list by prototipoSeleccionado.
     */
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    lateinit var arrVistas: ArrayList<Vista>
    /**
     * In-app towers in orden; page i of pagerCluster shows arrayCluster[i].
     */
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    /**
     * Active facades of the current tower in orden; page i of pagerFachada shows arrayFachadas[i].
     */
    lateinit var arrayFachadas: ArrayList<Fachada>
    /**
     * The filtered units last drawn, reused whenever the facade is redrawn for a unit pick.
     */
    var unidadesAmostrar2: Map<String, UnidadDetalle> = LinkedHashMap()
    /**
     * Outlines drawn on the facade. The index that vistaMapaEvent receives is a position in this
     * list.
     */
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    private lateinit var pagerProto: ViewPager
    private lateinit var pagerCluster: ViewPager
    private lateinit var pagerFachada: ViewPager
    /**
     * Categories shown by the prototype pager in category mode; obtenerFachada matches unit
     * categories against the entry at prototipoSeleccionado.
     */
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>
    private var linearPagePrototipos: LinearLayout? = null

    lateinit var buscarDpto: BuscarDpto
    /**
     * Parking spaces whose idUnidadRelacionada is the selected unit; sent as JSON to
     * EstacionamientoActivity.
     */
    private var arrayEstacionamiento: ArrayList<UnidadEstacionamientoDetalle> = ArrayList()
    /**
     * Keys of those spaces, each followed by a comma, e.g. "e1,e2,".
     */
    private var idsEstacionamientos = ""
    /**
     * Status key to ColorStatus, in insertion order; filled in onCreateView and read to colour the
     * outlines and the status label.
     */
    private var mapStatus: MutableMap<String, ColorStatus> = LinkedHashMap()

    /**
     * Shows the comparator bar, then chooses its fragment and text by whether the current
     * prototype's id is in MenuBottom.comparadorSeleccionado.
     */
    override fun onFragmentOculto() {
        MenuBottom.mostrarComparador()
        if (MenuBottom.comparadorSeleccionado.contains(prototipoSeleccionadoUnidad?.id)) {
            checkBoxComparar.isChecked = true
            MenuBottom.fragment_selector = ComparadorOptions()
            MenuBottom.txtComparador.text = "VER" + "\n" + "COMPARADOR"
        } else {
            checkBoxComparar.isChecked = false
            MenuBottom.fragment_selector = ComparadorAddRemove()
            MenuBottom.txtComparador.text = "AÑADIR AL NUEVO COMPARADOR"
        }
    }


    /**
     * The search looks through arrayListDepartamentos, and the comparator bar is hidden while it
     * runs.
     */
    override fun setFragmentBuscar(): ArrayList<Any> {
        MenuBottom.ocultarComparador()
        return arrayListDepartamentos as ArrayList<Any>
    }

    /**
     * The search positions itself against the filter layout, which starts out invisible.
     */
    override fun setFiltroId(): Int {
        return include_filtro.id
    }

    /**
     * The order of steps matters here: mapStatus and fondoCombos are set before actualizar starts
     * the first tower request, and every view that the callbacks touch is found before that
     * request goes out.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View

        arguments?.let {
            desdeComparador = it.getBoolean("desdeComparador")
        }

        Log.e("Variables", Variables.orientacion.toString())
        // Inflate the layout for this fragment
        if (Variables.orientacion == "H") {
            // Only a tablet in "H" orientation gets the horizontal layout, with one line and a
            // filter margin; every other case gets the vertical layout with two lines.
            if (Utilerias().isTabletDevice(requireContext())) {
                v = inflater.inflate(R.layout.fragment_disponibilidad_hrzid, container, false)
                lineas = 1
                margenFiltro = true
            } else {
                v = inflater.inflate(R.layout.fragment_disponibilidad_id, container, false)
                lineas = 2
            }
        } else {
            v = inflater.inflate(R.layout.fragment_disponibilidad_id, container, false)
            lineas = 2
        }

        linearPagePrototipos = v.findViewById(R.id.linearPagePrototipos)
        includePlanoNivel = v.findViewById(R.id.include_plano_nivel)

        val app = requireActivity()
        val sharedPref = app.getSharedPreferences("Status", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()

        // Status colors come from the corporate settings, or from the development when those have none
        Desarrollos.corporativo?.coloresStatus?.forEach { s ->
                s.value.color?.let {
                    Log.e("COLOOOOOR", "CS" + it.hexColor)
                    Log.e("KEY", "CS " + s.key + "    " + s.value)
                    // Only statuses that have a colour are kept; each one is also written as JSON
                    // under its key in the "Status" preferences.
                    mapStatus[s.key] = s.value
                    editor.putString(s.key, Gson().toJson(s.value))
                }
            } ?: run {
                desarrollo.coloresStatus?.forEach { s ->
                    s.value.color?.let {
                        Log.e("COLOOOOOR", "CS" + it.hexColor)
                        Log.e("KEY2", "CS " + s.key + "    " + s.value)
                        mapStatus[s.key] = s.value
                        editor.putString(s.key, Gson().toJson(s.value))
                    }
                }
            }
        editor.apply()
        Log.e("errorerrorverror",requireContext().getSharedPreferences("Status", Context.MODE_PRIVATE).getString("error","error").toString() )
        // BuscarDpto gets this fragment as its DepartamentoSeleccionado, so search picks come back
        // through departamentoSeleccionado.
        buscarDpto = BuscarDpto(this)
        desarrollo.clusters?.let {
            // The search is only set up when the development has towers.
            buscarDpto.inicioSinFachada(it, desarrollo.id, app, requireContext(),desarrollo.prototipos,true, v , lineas , margenFiltro)
        }
        btnEstacionamiento = v.findViewById(R.id.btnEstacionamiento)
        // Hidden until mostrarInfoDpto finds parking spaces related to the selected unit.
        btnEstacionamiento.visibility = View.GONE
        btnEstacionamiento.setOnClickListener {
            // The parking screen receives the indices and the unit as they stand at the tap, with
            // the related spaces as JSON.
            val intent = Intent(context, EstacionamientoActivity::class.java)
            intent.putExtra("fachadaSeleccionada1", fachadaSeleccionada1)
            intent.putExtra("clusterSeleccionado", clusterSeleccionado)
            intent.putExtra("unidadID", unidadID)
            intent.putExtra("departamento", lblDepartamento.text)
            intent.putExtra("arrEstacionamientos", Gson().toJson(arrayEstacionamiento))
            startActivity(intent)
        }

        imgListarPrototipos = v.findViewById(R.id.imgListarPrototipos)
        relaFach = v.findViewById(R.id.relaFach)
        imgNextCluster = v.findViewById(R.id.imgNextCluster)
        imgBackCluster = v.findViewById(R.id.imgBackCluster)
        imgBackFachada = v.findViewById(R.id.imgBackFachada)
        imgNextFachada = v.findViewById(R.id.imgNextFachada)
        imgBackProto = v.findViewById(R.id.imgBackProto)
        imgNextProto = v.findViewById(R.id.imgNextProto)
        lblNombreProto = v.findViewById(R.id.lblNombreProto)
        lblDepartamento = v.findViewById(R.id.lblDepartamento)
        lblDisponibilidad = v.findViewById(R.id.lblDisponibilidad)
        relativeDatosDpto = v.findViewById(R.id.relativeDatosDpto)
        lblPrecioDpto = v.findViewById(R.id.lblPrecioDpto)
        mPager = v.findViewById(R.id.pager)
        pagerProto = v.findViewById(R.id.pagerProto)
        pagerCluster = v.findViewById(R.id.pagerCluster)
        pagerFachada = v.findViewById(R.id.pagerFachada)
        indicator = v.findViewById(R.id.indicator)
        btnCotizar = v.findViewById(R.id.btnCotizar)
        btnPlanoNivel = v.findViewById(R.id.btnPlanoNivel)
        lblAreaInterior = v.findViewById(R.id.lblAreaInterior)
        linearContainer = v.findViewById(R.id.linearContainer)
        lblCaracteristicas = v.findViewById(R.id.lblCaracteristicas)
        btnOpcionales = v.findViewById(R.id.btnOpcionales)
        lblUnidadesComparar = v.findViewById(R.id.lblUnidadesComparar)
        checkBoxComparar = v.findViewById(R.id.checkBoxComparar)
        val btnRegresarComparador: ImageView = v.findViewById(R.id.btnRegresarComparador)

        val funciones = FuncionesPrototipo()

        // Visible only for towers whose config has editarPrototipo; lists the prototypes of the
        // current tower.
        imgListarPrototipos.setOnClickListener {
            Log.e("muestraName", "proto " + FuncionesPrototipo().obtenerNombreAMostrar(context))
            DialogListaPrototipos().mostrarListadoProtos(activity, clusterDetalleSeleccionado.prototipos, FuncionesPrototipo().obtenerNombreAMostrar(context))
        }

        // Tapping either the prototype name or the unit label gives the same call on
        // FuncionesPrototipo.
        lblNombreProto.setOnClickListener {
            funciones.nombreProtoDispoinibilidad(prototipoSeleccionadoUnidad, lblNombreProto, context, lblDepartamento, unidadSeleccionada)
        }
        lblDepartamento.setOnClickListener {
            funciones.nombreProtoDispoinibilidad(prototipoSeleccionadoUnidad, lblNombreProto, context, lblDepartamento, unidadSeleccionada)
        }

        //Font cambios
        val fontRegular = Typeface.createFromAsset(app.assets, "fonts/Nexa-Light.otf")
        lblAreaInterior.typeface = fontRegular
        lblCaracteristicas.typeface = fontRegular
        lblDisponibilidad.typeface = fontRegular
        lblDepartamento.typeface = fontRegular
        lblNombreProto.typeface = fontRegular
        checkBoxComparar.typeface = fontRegular

        fontBold = Typeface.createFromAsset(app.assets, "fonts/nexa_bold-webfont.ttf")
        lblPrecioDpto.typeface = fontBold

        // Builds ComparadorID by class name, hands it this development and the current
        // orientation, and puts it in frameLayout in place of this section.
        btnRegresarComparador.setOnClickListener {
            val fragment = Class.forName("secciones.ComparadorID").newInstance() as FragmentDesarrollo
            fragment.desarrollo = desarrollo
            val bundle = Bundle()
            Log.e("vavamelate", Variables.orientacion.toString())
            bundle.putString("orientacion", Variables.orientacion)
            fragment.arguments = bundle
            requireActivity().supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameLayout, fragment, fragment::class.java.simpleName)
                    .commit()
        }

        // The settings button and its dialog exist only on tablets.
        if (Utilerias().isTabletDevice(requireContext())) {
            btnConfiguracionesDisponibles = v.findViewById(R.id.imgConfiguracion)
            // The button is shown only when the development has configuracionesDisponibles, and
            // that value is kept for the dialog.
            desarrollo.configuracionesDisponibles?.let {
                btnConfiguracionesDisponibles.visibility = View.VISIBLE
                configuracionesDisponibles = it
            }
            btnConfiguracionesDisponibles.setOnClickListener {
                val shared = app.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                val editor = shared.edit()
                var idioma = shared.getString("idioma", "es")
                // In the "Configuracion" preferences, "medida" true means metres and false means
                // feet. It starts as the stored value, which the dialog shows, until a segment is
                // picked.
                var medidaEleccion = shared.getBoolean("medida", true)

                // The dialog cannot be cancelled, so it closes only through Aceptar, which always
                // saves.
                val dialog = Dialog(requireContext())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.alert_configuracion)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)


                val layoutIdioma = dialog.findViewById<LinearLayout>(R.id.alert_config_lyt_idioma)
                val txtTituloConfiguracion = dialog.findViewById<TextView>(R.id.alert_config_lblTitulo)
                val txtIdioma = dialog.findViewById<TextView>(R.id.alert_config_lblidioma)
                val segmentedIdioma = dialog.findViewById<SegmentedButton>(R.id.alert_config_idioma)
                val btnRadioEs = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_uno)
                val btnRadioEn = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_dos)
                val btnAceptar = dialog.findViewById<TextView>(R.id.alert_config_aceptar)
                val medida = dialog.findViewById<SegmentedButton>(R.id.alert_config_medidas)
                val btnRadioMetros = dialog.findViewById<RadioButton>(R.id.alert_config_mtos)
                val btnRadioFt = dialog.findViewById<RadioButton>(R.id.alert_config_ft)
                val txtmedida = dialog.findViewById<TextView>(R.id.txtMedida)

                // The measure segment starts on the stored choice, which defaults to metres.
                if (shared.getBoolean("medida", true)) {
                    medida.check(btnRadioMetros.id)
                } else {
                    medida.check(btnRadioFt.id)
                }
                medida.onSegmentChecked { segment ->
                    medidaEleccion = segment.id == btnRadioMetros.id
                }

                val fontRegularAlert = Typeface.createFromAsset(app.assets, "fonts/Nexa-Light.otf")
                txtTituloConfiguracion.typeface = fontRegularAlert
                txtIdioma.typeface = fontRegularAlert
                btnRadioEs.typeface = fontRegularAlert
                btnRadioEn.typeface = fontRegularAlert
                btnAceptar.typeface = fontRegularAlert
                txtmedida.typeface = fontRegularAlert

                // Without configuracionesDisponibles the language section is left unbound, so
                // idioma keeps the stored value. The section only becomes visible when
                // permiteCambiarIdiomaCotizador is set.
                configuracionesDisponibles?.let { configuracionesDisponibles ->
                    if (configuracionesDisponibles.permiteCambiarIdiomaCotizador) {
                        layoutIdioma.visibility = View.VISIBLE
                    }
                    if (shared.getString("idioma", "es") == "es") {
                        segmentedIdioma.check(btnRadioEs.id)
                    } else {
                        segmentedIdioma.check(btnRadioEn.id)
                    }
                    segmentedIdioma.onSegmentChecked { segment ->
                        idioma = if (segment.id == btnRadioEs.id) "es" else "en"
                    }
                }

                // Both choices are saved together; the one the user did not touch is written back
                // with its stored value.
                btnAceptar.setOnClickListener {
                    editor.putString("idioma", idioma)
                    editor.putBoolean("medida", medidaEleccion)
                    editor.apply()
                    dialog.dismiss()
                }

                dialog.show()
            }
        }

        // In comparator mode the label starts with the stored selection (mostrarDptosSeleccionados
        // with null); otherwise the return button and the label are hidden.
        if (desdeComparador) {
            mostrarDptosSeleccionados(null)
            btnRegresarComparador.visibility = View.VISIBLE
        } else {
            btnRegresarComparador.visibility = View.GONE
            lblUnidadesComparar.visibility = View.GONE
        }

        // The optionals screen gets all of the development's optionals as JSON, plus the prototype
        // fields only when a unit's prototype is known.
        btnOpcionales.setOnClickListener {
            val intent = Intent(context, Opcionales::class.java)
            intent.putExtra("opcionales", Gson().toJson(desarrollo.opcionales))
            prototipoSeleccionadoUnidad?.let { proto ->
                intent.putExtra("nombreProto", proto.nombre)
                intent.putExtra("idProto", proto.id)
                proto.imagenRef?.let {
                    intent.putExtra("imagenRef", it)
                }
            }
            intent.putExtra("nombreCorto", desarrollo.nombreCorto)
            intent.putExtra("unidad", lblDepartamento.text.toString() )
            intent.putExtra("idCotizador", desarrollo.idCotizador)
            intent.putExtra("desarrollo", clusterDetalleSeleccionado)
            intent.putExtra("positionCluster", positionCluster)
            intent.putExtra("positionUnidad", positionUnidad)
            intent.putExtra("idDesarrollo", desarrollo.id)
            startActivity(intent)
        }

        ll = v.findViewById(R.id.fachadaLayout)

        // Only phones have the scroll view; on tablets it stays null, and the scroll in
        // mostrarInfoDpto does nothing there.
        if (!Utilerias().isTabletDevice(requireContext())) {
            scrollView = v.findViewById(R.id.scrollView)
        }

        layoutInfoStatus = v.findViewById(R.id.layoutInfoStatus)
        layoutInfoDpto = v.findViewById(R.id.layoutInfoDpto)

        include_filtro = v.findViewById(R.id.filtro)
        // The filter starts hidden; fachadaListado and the close icon switch between it and the
        // facade.
        include_filtro.visibility = View.INVISIBLE

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        params.addRule(RelativeLayout.RIGHT_OF, include_filtro.id )

        // The checkbox adds or removes the shown unit's id in the comparator preferences according
        // to its new state.
        checkBoxComparar.setOnClickListener {
            val utilerias = Utilerias()
            if (checkBoxComparar.isChecked) {
                utilerias.agregarDptoSharedPreferences(unidadID, requireActivity())
            } else {
                utilerias.eliminarDptoSharedPreferences(unidadID, requireActivity())
            }
        }

        btnImagenes = v.findViewById(R.id.btnImagenes)
        desarrolloDetalleEstatico =  desarrollo

        // Each arrow moves its pager through a helper. pagerCl, pagerNiv and pagerProt are
        // lateinit and are built in actualizar, in the tower callback and in the combo builders.
        imgNextCluster.setOnClickListener {
            pagerCl.lanzarDerechaCluster()
        }
        imgBackCluster.setOnClickListener {
            pagerCl.lanzarIzquierdaCluster()
        }
        imgBackFachada.setOnClickListener {
            pagerNiv.lanzarIzquierdaNivel()
        }
        imgNextFachada.setOnClickListener {
            pagerNiv.lanzarDerechaNivel()
        }
        imgBackProto.setOnClickListener {
            pagerProt.lanzarIzquierdaProto()
        }
        imgNextProto.setOnClickListener {
            pagerProt.lanzarDerechaProto()
        }

        imgBuscar = v.findViewById(R.id.imgBuscar)
        // On phones the search icon is hidden and the close icon is used; on tablets actualizar
        // decides whether the search icon shows.
        if (!Utilerias().isTabletDevice(requireContext())) {
            imgBuscar.visibility = View.GONE
            imgTacha = v.findViewById(R.id.imgTacha)
        }
        // imgTacha is looked up only on phones, so on tablets this listener is never set.
        imgTacha?.let { tacha ->
            tacha.setOnClickListener {
                tacha.visibility = View.GONE
                include_filtro.visibility = View.INVISIBLE
            }
        }
        imgBuscar.setOnClickListener{
            fachadaListado()
        }

        desarrolloDetalleEstatico?.let { desarrolloDetalleEstatico ->
            desarrolloDetalleEstatico.colores?.let {
                // Takes the hexColor entry of the "fondoCombos" colour, e.g.
                // colores["fondoCombos"]["hexColor"].
                fondoCombos = it["fondoCombos"]?.get("hexColor")
            }
        }

        btnPlanoNivel.setOnClickListener {
            if (desarrollo.configVistaNivel != null) {
                mostrarPlanoNivel()
            } else {
                mostrarPlanoNivel()
            }
        }

        // Uses the development's cotizador id and the unit and prototype last shown; both may
        // still be null before any unit is picked.
        btnCotizar.setOnClickListener {
            abrirCotizador(app, desarrollo.idCotizador, desarrollo.configVNA, clusterDetalleSeleccionado, positionCluster, positionUnidad, desarrollo.id, unidadSeleccionada?.nombreComercial, prototipoSeleccionadoUnidad?.id)
        }

        // Every mini gallery's items are flattened into a single JSON array of idMedia, titulo,
        // categoria and orden; two galleries of three items give six objects. Nothing starts when
        // galeriasMini is null.
        btnImagenes.setOnClickListener {
            val array = JSONArray()

            clusterDetalleSeleccionado.galeriasMini?.let { galeriasMini ->
                galeriasMini.forEach { (t, u) ->
                    u.items?.forEach { (_, u1) ->
                        val temp = JSONObject()
                        u1.imagenRef?.let { temp.put("idMedia", it.idMedia) }
                        temp.put("titulo", u1.titulo)
                        temp.put("categoria", u1.categoria)
                        temp.put("orden", u1.orden)
                        array.put(temp)
                    }
                }
                val intent = Intent(context, GaleriaImagenesDpto::class.java)
                intent.putExtra("map", array.toString())
                intent.putExtra("cerrar", true)
                startActivity(intent)
            }

        }

        // The full display height in pixels; colocarFachada divides it to get the image scale.
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        screenHeigh = metrics.heightPixels.toDouble()

        if (desarrollo == null) {
            Toast.makeText(context, resources.getString(R.string.error_desarrollo_null), Toast.LENGTH_SHORT).show()
            return v
        }

        // Starts the tower and facade chain; the tower detail arrives later through a callback.
        actualizar(desarrollo.clusters)

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Changing tower requests the new tower's detail asynchronously, resets the prototype
        // filter to page 0, and switches the panel back to the status legend.
        pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                obtenerListaFachadas(arrayCluster[position].id)
                positionCluster = position
                layoutInfoDpto.visibility = View.GONE
                layoutInfoStatus.visibility = View.VISIBLE
                prototipoSeleccionado = 0
                clusterSeleccionado = position
                pagerCl.actualizarCluster(clusterSeleccionado)
                pagerCl.actualizaBotonesCluster()
                pagerNiv.actualizarNivel(clusterSeleccionado)
                pagerNiv.actualizaBotonesNivel()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Changing facade rebuilds the prototype combo for that facade, returns to page 0 (no
        // filter) and redraws the facade. The combo is built before the reset, so pagerProt starts
        // at the old index until actualizarPrototipo moves it to 0.
        pagerFachada.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                layoutInfoDpto.visibility = View.GONE
                layoutInfoStatus.visibility = View.VISIBLE
                fachadaSeleccionada1 = position
                comboPrototipos()
                prototipoSeleccionado = 0
                obtenerFachada(position)
                pagerProt.actualizarPrototipo(prototipoSeleccionado)
                pagerProt.actualizaBotonesPrototipo()
                pagerNiv.actualizarNivel(fachadaSeleccionada1)
                pagerNiv.actualizaBotonesNivel()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Changing prototype or category only redraws the current facade with the new filter.
        pagerProto.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                prototipoSeleccionado = position
                pagerProt.actualizarPrototipo(prototipoSeleccionado)
                obtenerFachada(fachadaSeleccionada1)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        return v
    }

    /**
     * Opens the floor plan with the level image only when one is known; the outline and the four
     * views may be null.
     */
    private fun mostrarPlanoNivel() {
        val intent = Intent(context, PlanoNivel::class.java)
        if(imagenNivel?.idMedia != null) {
            intent.putExtra("rutaPlanoNivel", imagenNivel!!.idMedia)
        }
        intent.putExtra("coordenadasUnidad",coordenadasUnidad)
        intent.putExtra("arriba",arriba)
        intent.putExtra("abajo",abajo)
        intent.putExtra("izquierda",izquierda)
        intent.putExtra("derecha",derecha)
        startActivity(intent)
    }


    /**
     * Keeps only towers with enApp, in orden, and adds their facade counts to numeroFachadas,
     * which this method never resets. E.g. orden 2 (in app), 1 (not) and 3 (in app) give
     * arrayCluster = [2, 3], and tower 2 is loaded first. At least one in-app tower is required,
     * since arrayCluster[0] is read.
     */
    fun actualizar(clusters: Map<String, ClusterResumen>?) {
        if (clusters == null) {
            Log.e("arrayCluster", "arrayCluster es null")
            return
        }
        arrayCluster = ArrayList()
        val list: List<Map.Entry<String, ClusterResumen>> = clusters.entries.sortedWith(compareBy { it.value.orden })
        for ((key, value) in list){
            if (!value.enApp) continue
            arrayCluster.add(value)
            numeroFachadas += value.numeroFachadas
        }
        // The request goes out before the tower pager has an adapter; its callback builds the
        // facade views later.
        obtenerListaFachadas(arrayCluster[0].id)

        pagerCluster.adapter = SlideCluster(activity!!, arrayCluster, fondoCombos, fontBold)
        // The helper moves between 0 and the last tower index, and the arrows follow it.
        pagerCl = PagerEstacionamiento(clusterSeleccionado, arrayCluster.size - 1, pagerCluster, imgBackCluster, imgNextCluster)
        pagerCl.actualizaBotonesCluster()

        // En tableta la búsqueda solo se muestra si hay al menos una fachada por cluster
        if(Utilerias().isTabletDevice(context!!)){
            // list counts every tower, in app or not. E.g. three towers with 2, 1 and 0 facades
            // (all in app) give 3 >= 3, so the search icon shows.
            if(numeroFachadas >= list.size){
                imgBuscar.visibility = View.VISIBLE
            } else {
                imgBuscar.visibility = View.GONE
            }
        }
    }

    /**
     * Asynchronous: the callback runs after consultaCluster answers and replaces the facades, the
     * prototypes and the static clusterDetalleSeleccionado.
     */
    fun obtenerListaFachadas(idCluster: String) {
        clusterID = idCluster
        val disponibilidad = FuncionesDisponibilidad()

        val detalle: MyCallbackClusterDetalle = object : MyCallbackClusterDetalle {
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                arrayFachadas = ArrayList<Fachada>()
                arrayPrototipo = ArrayList<Prototipo>()
                clusterDetalleSeleccionado = clusterDetalle

                // A tower without config leaves the prototype list icon as the previous tower set
                // it.
                if(clusterDetalleSeleccionado.config != null) {
                    if (clusterDetalleSeleccionado.config!!.editarPrototipo) {
                        imgListarPrototipos.visibility = View.VISIBLE
                    } else {
                        imgListarPrototipos.visibility = View.GONE
                    }
                }

               if(clusterDetalle.opcionalesActivados){
                    btnOpcionales.visibility = View.VISIBLE
                }else{
                    btnOpcionales.visibility = View.GONE
                }

                if(clusterDetalleSeleccionado.galeriasMini != null){
                    btnImagenes.visibility = View.VISIBLE
                }else{
                    btnImagenes.visibility = View.GONE
                }

                // With no prototypes, or no facades, the callback stops here, after arrayFachadas
                // has been replaced by an empty list and before the facade pager is rebuilt.
                val prototipos = clusterDetalle.prototipos ?: return
                for (s in prototipos.entries.sortedWith(compareBy { it.value.orden })) {
                    val prototipo = s.value
                    if (prototipo.activo) {
                        arrayPrototipo.add(prototipo)
                    }
                }

                val fachadas = clusterDetalle.fachadas ?: return
                for (s in fachadas.entries.sortedWith(compareBy { it.value.orden })) {
                    val fachada = s.value
                    if (fachada.activo) {
                        arrayFachadas.add(fachada)
                    }
                }

                // Facade slides and their arrow helper are rebuilt for each tower; the helper
                // starts at fachadaSeleccionada1.
                pagerFachada.adapter = SlideFachada(
                    activity!!,
                    arrayFachadas,
                    fondoCombos,
                    fontBold
                )
                pagerNiv = PagerNivel(
                    fachadaSeleccionada1,
                    arrayFachadas.size - 1,
                    pagerFachada,
                    imgBackFachada,
                    imgNextFachada
                )
                pagerNiv.actualizaBotonesNivel()

                // The combo has to exist before obtenerFachada, which reads the prototype or
                // category list built here, draws the first facade.
                comboPrototipos()

                obtenerFachada(0)
            }
        }
        disponibilidad.consultaCluster(
            this.desarrollo.id,
            idCluster,
            detalle,
            activity!!
        )
    }

    /**
     * Three cases: categoriasPrototiposActivos true builds a category pager; false still turns on
     * category filtering but builds no pager; a missing flag or config builds a prototype pager
     * through crearCombo.
     */
    fun comboPrototipos() {
        if(clusterDetalleSeleccionado.config != null) {
            if (clusterDetalleSeleccionado.config!!.categoriasPrototiposActivos != null) {
                filtroXcategoria = true
                if (clusterDetalleSeleccionado.config!!.categoriasPrototiposActivos == true) {
                    val disponibilidad = FuncionesDisponibilidad()
                    arrayCategoriasSinRepetirOrdenados1 = disponibilidad.colocarPrototipoComboCategoria(
                        clusterDetalleSeleccionado,
                        arrayFachadas,
                        fachadaSeleccionada1,
                        pagerProto,
                        activity!!,
                        fondoCombos,
                        fontBold
                    )
                    // The category helper moves between 0 and the last category index.
                    pagerProt =
                        PagerPrototipo(
                            prototipoSeleccionado,
                            arrayCategoriasSinRepetirOrdenados1.size - 1,
                            pagerProto,
                            imgBackProto,
                            imgNextProto
                        )
                    pagerProt.actualizaBotonesPrototipo()
                }
            } else{
                crearCombo()
            }
        } else{
            crearCombo()
        }
    }

    /**
     * Builds the prototype pager for the current facade from the tower's units and prototypes, and
     * the sorted copy that obtenerFachada filters by.
     */
    fun crearCombo(){
        val disponibilidad = FuncionesDisponibilidad()

        arrayProtoCombo = disponibilidad.colocarPrototiposCombo(
            clusterDetalleSeleccionado.unidades,
            arrayFachadas,
            fachadaSeleccionada1,
            clusterDetalleSeleccionado.prototipos,
            pagerProto,
            activity!!,
            fondoCombos,
            fontBold
        )
        // Sorts by category and then by orden, e.g. (B,1), (A,2), (A,1) becomes (A,1), (A,2),
        // (B,1).
        val prototipoOrderCategoria: Comparator<Prototipo> =
            compareBy { it.idCategoria }
        arrCategoriaPrototipos =  ArrayList(arrayProtoCombo)
            .sortedWith(prototipoOrderCategoria.thenBy { it.orden })

        pagerProt =
            PagerPrototipo(prototipoSeleccionado,arrayProtoCombo.size - 1,pagerProto,imgBackProto,imgNextProto)
        pagerProt.actualizaBotonesPrototipo()
    }

    // Filters the units of the selected cluster by prototype or category and loads the facade image
    fun obtenerFachada(position: Int) {

        // Without units nothing is drawn; only a log entry is written.
        val unidades = clusterDetalleSeleccionado.unidades

        var unidadesAmostrar: MutableMap<String, UnidadDetalle> = LinkedHashMap()

        arrayListDepartamentos.clear()

        if(unidades != null) {
            // In prototype mode a page above 0 keeps the units whose idPrototipo matches
            // arrCategoriaPrototipos at that index; with [A, B, C] and page 2, only units of C are
            // kept.
            if (!filtroXcategoria) {

                if (prototipoSeleccionado > 0) {
                    for ((key, value) in unidades) {
                        if (value.idPrototipo.equals(arrCategoriaPrototipos.get(prototipoSeleccionado).id)) {
                            unidadesAmostrar[key] = value
                        }
                    }
                } else {
                    // Page 0 takes the tower's own unit map through a cast, so unidadesAmostrar2
                    // then refers to clusterDetalleSeleccionado.unidades itself.
                    unidadesAmostrar = unidades as MutableMap<String, UnidadDetalle>
                }

            }else{

                // In category mode each unit's prototype is looked up, and units whose prototype
                // is missing from the tower are dropped.
                if(prototipoSeleccionado > 0){

                    for ((key, value) in unidades) {
                        val prototipo = clusterDetalleSeleccionado.prototipos?.get(value.idPrototipo)
                        if (prototipo != null && prototipo.idCategoria.equals(arrayCategoriasSinRepetirOrdenados1.get(prototipoSeleccionado).id)) {
                            unidadesAmostrar[key] = value
                            arrayListDepartamentos.add(value)
                        }
                    }

                } else {
                    unidadesAmostrar = unidades as MutableMap<String, UnidadDetalle>
                }
            }

            unidadesAmostrar2 = unidadesAmostrar

            // The file of the facade is looked up by the facade image's idMedia; every active
            // facade needs an imagenRef with an idMedia.
            val mediaDB = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", arrayFachadas.get(position).imagenRef!!.idMedia!!).findFirst()

            // A local record whose file exists is drawn at once; a record whose file is gone is
            // downloaded again and its path updated; with no record the file is downloaded and
            // drawn, and nothing is written to Realm.
            if (mediaDB != null) {
                if (File(mediaDB.path).exists()) {

                   imagenFachada = File(mediaDB.path)

                    colocarFachada(File(mediaDB.path), 0.0, 0.0, position, unidadesAmostrar)

                } else {


                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileMapeo: File) {


                            // If the downloaded file is missing, a second download follows, and
                            // its result is stored and drawn without a further check.
                            if (fileMapeo.exists()) {

                                // Realm only lets a managed object change inside a write
                                // transaction, so the new path is set within executeTransaction.
                                Realm.getDefaultInstance().executeTransaction{
                                    mediaDB.path = fileMapeo.path
                                }

                                    imagenFachada = fileMapeo

                                    colocarFachada(fileMapeo, 0.0, 0.0, position, unidadesAmostrar)

                            } else {

                                Utilerias().readDataOK(object : MyCallback {
                                    override fun onCallback(fileMapeo: File) {

                                        Realm.getDefaultInstance().executeTransaction {
                                            mediaDB.path = fileMapeo.path
                                        }

                                            imagenFachada = fileMapeo

                                            colocarFachada(fileMapeo, 0.0, 0.0, position, unidadesAmostrar)

                                    }
                                }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)

                            }

                        }
                    }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)
                }
            } else {

                Utilerias().readDataOK(object : MyCallback {
                    override fun onCallback(fileMapeo: File) {

                        imagenFachada = fileMapeo

                        colocarFachada(fileMapeo, 0.0, 0.0, position, unidadesAmostrar)

                    }
                }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)

            }
        }else{
            Log.e("ahh_123","las unidades es null")
        }
    }

    /**
     * Builds arrayCoordenadas from the facade's mapeos, limited to the given units and shifted by
     * the facade offset, sizes the containers, and adds a new VistaMapaZoom after layout. x and y
     * are passed through unchanged; every call in this file passes 0.0.
     */
    fun colocarFachada(file: File, x: Double, y: Double, position: Int, unidades: Map<String, UnidadDetalle>) {

        // With seleccionarTodosPorNivel, VistaMapaZoom also receives idNivel.
        var seleccionarTodosPorNivel = false

        desarrollo.configVistaNivel?.let {
            seleccionarTodosPorNivel = it.seleccionarTodosPorNivel
        }

        arrayCoordenadas = java.util.ArrayList<Mapping>()

        val cordenadas = arrayFachadas.get(position).mapeos

        var offsetx = 0.0
        var offsety = 0.0

        // The offset is applied only when both axes are set; otherwise both stay 0.
        if(arrayFachadas.get(position).coordenadasOffsetX != null && arrayFachadas.get(position).coordenadasOffsetY != null){
            offsetx = arrayFachadas.get(position).coordenadasOffsetX!!
            offsety = arrayFachadas.get(position).coordenadasOffsetY!!
        }

        // A facade without mapeos returns here, after arrayCoordenadas was emptied but before ll
        // is cleared, so the previous drawing stays on screen.
        if(cordenadas == null) return

        for ((_, value) in cordenadas) {
            var corOut = ""
            // A trailing comma gives an empty last item, which dropLastWhile removes:
            // "10,20,30,40," becomes [10, 20, 30, 40].
            val coor = value.coordenadas.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Coordinates alternate x,y; each one is shifted by the facade offset
            for (i in 1..coor.size) {

                // With i starting at 1, odd positions are x and even positions are y. With offset
                // x 5 and y -3, "10,20,30,40" becomes "15,17,35,37,". Offsets are truncated by
                // toInt, and a coordinate that is not an integer throws NumberFormatException.
                if (i % 2 == 0) {
                    corOut += (coor[i - 1].toInt() + offsety.toInt()).toString() + ","

                } else {
                    corOut += (coor[i - 1].toInt() + offsetx.toInt()).toString() + ","
                }

            }

            // Units left out by the filter get no outline, so only the filtered units are drawn
            // and can be tapped.
            if(unidades[value.idUnidad] != null) {

                var idNivel: String? = ""


                // A unit without a level is mapped with idNivel "".
                if (unidades[value.idUnidad]!!.idNivel != null) {
                    idNivel = unidades[value.idUnidad]!!.idNivel
                }
                arrayCoordenadas.add(Mapping(corOut, value.idUnidad, unidades[value.idUnidad]!!.status, idNivel))
            }else{
                Log.e("aahh_waw","aaa")
            }

        }

        // The scale is screen height over a per-orientation constant; e.g. a height of 2830 in "H"
        // gives 2.0. On phones the value is replaced below.
        if (Variables.orientacion == "H") {
            escalaImgMap = screenHeigh / 1415.0
        } else {
            escalaImgMap = screenHeigh / 1485.0
        }

        if (Utilerias().isTabletDevice(activity!!)) {

            // On a vertical tablet the facade and its container are 0.515 of the screen height
            // wide; e.g. 2000 px gives 1030.
            if (Variables.orientacion == "V") {

                val params = ll.layoutParams

                params.width = (screenHeigh * 0.515).toInt()
                ll.layoutParams = params

                val params2 = linearContainer.layoutParams

                params2.width = params.width
                linearContainer.layoutParams = params2

            }

        } else {

            // Phones use their own divisor; a height of 1700 px gives a scale of 1.0.
            escalaImgMap = screenHeigh / 1700.0

            val params = ll.layoutParams

            // On phones the image is decoded only to size the facade and the filter: height =
            // intrinsic height × scale × density, e.g. 1000 × 1.0 × 2 = 2000. Any exception is
            // swallowed and the previous sizes stay.
            try {
                val fileInputStreamPath: String = file.toString()

                val bitmap: Bitmap

                bitmap = BitmapFactory.decodeStream(FileInputStream(fileInputStreamPath))

                val d = BitmapDrawable(bitmap)  //Create bitmap

                val windowManager: WindowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                params.height = (d.intrinsicHeight * escalaImgMap*displayMetrics.density).toInt()

                ll.layoutParams = params

                val params2 = include_filtro.layoutParams

                params2.height = (d.intrinsicHeight *escalaImgMap*displayMetrics.density).toInt()

                include_filtro.layoutParams = params2

            } catch (e: Exception) {
            }
        }


        // The previous map view is removed before the new one is created.
        ll.removeAllViews()

        // A new map view for each drawing, with this fragment as the receiver of its taps.
        vmZoom = VistaMapaZoom(context!!, this)
        vmZoom.escala = escalaImgMap
        // The listener removes itself on its first call, so it runs once per drawing, after ll has
        // been laid out with the new sizes and ll.width is known.
        ll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {

                this@DisponibilidadID.ll.viewTreeObserver.removeOnGlobalLayoutListener(this)



                try {
                    val fileInputStreamPath: String = file.toString()
                    val bitmap: Bitmap
                    bitmap = BitmapFactory.decodeStream(FileInputStream(fileInputStreamPath))
                    val d = BitmapDrawable(bitmap)  //Create bitmap

                    val windowManager: WindowManager = this@DisponibilidadID.context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val displayMetrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(displayMetrics)

                    anchoFachada = this@DisponibilidadID.ll.width

                    // Left margin that centers the scaled image in the container
                    var w = this@DisponibilidadID.ll.width/2 - ((d.intrinsicWidth* this@DisponibilidadID.escalaImgMap*displayMetrics.density).toInt()/2)

                    // Example: ll 1000 wide and an image 600 wide at scale 1.0 and density 2 gives
                    // 500 - 600 = -100, which is raised to 0, so a wider image starts at the left
                    // edge.
                    if(w<0) w = 0

                    if(seleccionarTodosPorNivel){
                        vmZoom.asignaCoordenadas(this@DisponibilidadID.arrayCoordenadas, file.toString(), -1, x, y, this@DisponibilidadID.idUnidadFiltro, w, this@DisponibilidadID.idNivel, this@DisponibilidadID.mapStatus)
                    }else {
                        vmZoom.asignaCoordenadas(this@DisponibilidadID.arrayCoordenadas, file.toString(), -1, x, y, this@DisponibilidadID.idUnidadFiltro, w, null, this@DisponibilidadID.mapStatus)
                    }
                    // The highlight is consumed by this drawing; a later redraw shows no highlight
                    // unless idUnidadFiltro is set again.
                    this@DisponibilidadID.idUnidadFiltro = ""
                    this@DisponibilidadID.ll.addView(this@DisponibilidadID.vmZoom)
                } catch (e: Exception) {

                }
            }
        })


    }

    /**
     * A tap on an outline carries its index in arrayCoordenadas; clearing touchNivel lets
     * mostrarInfoDpto update the level plan and redraw the facade.
     */
    override fun vistaMapaEvent(index: Int) {
        touchNivel = false
        desdeListado = false
        mostrarInfoDpto(index, "",false)
    }

    //Función que muestra en los campos de la vista correspondiente los datos de la unidad que se dio
    // clic en el plano de nivel o exterior
    fun mostrarInfoDpto(index: Int, idDpto: String, desdeNivel: Boolean){

        // Always reads the units of the whole tower, not only the filtered ones.
        unidades = clusterDetalleSeleccionado.unidades
        // In comparator mode the unit data is shown only for picks made on the level plan;
        // otherwise it is always shown.
        if (desdeComparador) {
            if (desdeNivel) {
                relativeDatosDpto.visibility = View.VISIBLE
            } else {
                relativeDatosDpto.visibility = View.INVISIBLE
            }

        } else {
            relativeDatosDpto.visibility = View.VISIBLE
        }


        //se hace nulo en caso de que no encuentre unidades en la página, no permite continuar
        val unidadesAux = unidades ?: return

        // Swaps the status legend for the unit panel and, on phones, scrolls to it.
        layoutInfoStatus.visibility = View.GONE
        layoutInfoDpto.visibility = View.VISIBLE

        scrollView?.smoothScrollTo(0,layoutInfoDpto.top)


        // A non-empty idDpto wins. Map taps pass "" with an index into arrayCoordenadas, while
        // search picks and level events pass -1 with an id.
        unidadSeleccionada =
            if(idDpto.isNotEmpty())
                unidadesAux[idDpto]
            else
                unidadesAux[arrayCoordenadas[index].idUnidad]

        // The unit must exist in the tower's units; every later step dereferences it.
        Log.e("unidadSeleccionada","${unidadSeleccionada!!.id}")

        //Genera listado ordenado de unidades
        var listaUnidades = unidadesAux.entries.sortedWith(compareBy<Map.Entry<String, UnidadDetalle>> { it.key })

        //Se obtiene la posición de la unidad dentro del listado ordenado
        if(idDpto.isNotEmpty()) {
            // Position within the key-sorted list: keys u03, u01 and u02 with u02 selected sort to
            // u01, u02, u03 and give 1. If no unit matches, the previous value stays.
            for ((i, key) in listaUnidades.withIndex()) {
                if (key.value.id == idDpto) {
                    positionUnidad = i
                    break
                }
            }
        }else{
            for((i,key) in listaUnidades.withIndex()){

                if(key.value.id==arrayCoordenadas[index].idUnidad){
                    positionUnidad = i
                    break
                }
            }

        }

        unidadSeleccionada!!.caracteristicasCRM?.let{
            Log.e("caracteristicasCRM","${it.sociedad}")
            Log.e("caracteristicasCRM","${it.areaExcedente}")
            Log.e("caracteristicasCRM","${it.areaTerreno}")
        } ?: Log.e("caracteristicasCRM","nulll")



        // Every unit shown is added to the shared quote list with its tower name and the level
        // known so far.
        DisponibilidadID.listaUnidades.add(UnidadCotizar(unidadSeleccionada!!,arrayCluster[clusterSeleccionado].nombre,nivel))

        val prototipos = clusterDetalleSeleccionado.prototipos

        unidadID = unidadSeleccionada!!.id

        val divisa = Desarrollos.corporativo?.let { it ->
            it.divisas?.let {
                 it[desarrollo.divisa]

            }
        } ?: ""
        // Sets the comparator checkbox from the stored selection for this unit.
        FuncionesDisponibilidad().buscarUnidadShared(unidadSeleccionada!!.id, activity!!, checkBoxComparar)

        //Mostrar botón de estacionamiento si la unidad tiene
        //estacionamientos relacionados
        //B U S C A N D O   E S T A C I O N A M I E N T O
        clusterDetalleSeleccionado.unidadesEstacionamiento?.apply {
            // Collects the spaces tied to this unit; two matches with keys k1 and k2 give
            // "k1,k2,". Without unidadesEstacionamiento, the button and both fields keep the
            // previous unit's state.
            arrayEstacionamiento = ArrayList()
            idsEstacionamientos = ""
            var incluye = false
            for (estacionamiento in this){
                val unidadEstacionamientoDetalle = estacionamiento.value


                if(unidadSeleccionada!!.id == unidadEstacionamientoDetalle.idUnidadRelacionada){
                    arrayEstacionamiento.add(unidadEstacionamientoDetalle)
                    idsEstacionamientos +=  "${estacionamiento.key},"
                    incluye = true
                }

            }
            if(incluye) btnEstacionamiento.visibility = View.VISIBLE
            else btnEstacionamiento.visibility = View.GONE
        }

        var unidadesMismoNivel = listOf<UnidadDetalle>()
        var mapeosUnidades = ArrayList<String>()
        var mappingPersonalizado = ArrayList<Mapping>()
        var mapeos: Map<String, String>? = null

        // Without prototypes, the level, optionals and measurement steps are skipped and only the
        // status part below runs.
        if (prototipos != null) {
            Log.e("prototipos", "$prototipos")
            //Consultando prototipo
            prototipoSeleccionadoUnidad = prototipos[unidadSeleccionada!!.idPrototipo]
            Log.e("prototipos_zel","${prototipoSeleccionadoUnidad?.id}")


            // The chain is niveles[idNivel], then its tipoMapeo, then nivelesTipoMapeo[tipo], then
            // its mapeos; coordenadasUnidad is the outline stored under the unit's mapeoNivel.
            clusterDetalleSeleccionado.niveles?.let { nivels ->
                nivel = nivels[unidadSeleccionada!!.idNivel]
                arrVistas = ArrayList()
                nivel?.let { nivel ->

                    Log.e("nivelSelect", "$nivel")
                    clusterDetalleSeleccionado.nivelesTipoMapeo?.let {
                        tiposMapeo ->
                        Log.e("tiposMapeo", "$tiposMapeo")
                        nivel.tipoMapeo?.let {

                            tipo ->

                            Log.e("tipo", "$tipo")
                            tiposMapeo[tipo]?.let {

                                nivelTipoMamepeo ->

                                Log.e("mapeosNivel", "${nivelTipoMamepeo.imagenRef?.idMedia}")

                                nivelTipoMamepeo.mapeos?.let {


                                    mapeos = it
                                    Log.e("nivelMapeo", "$mapeos")
                                    coordenadasUnidad = it[unidadSeleccionada!!.mapeoNivel]

                                    //CONFIGURACION DE VISTA A MOSTRAR DE NIVEL
                                    desarrollo.configVistaNivel?.let {

                                        configVistaNivel ->
                                        Log.e("configVistaNivel","$configVistaNivel")

                                        Log.e("mostrarVistaNivel","${configVistaNivel.mostrarVistaNivel}")

                                        // imagenNivel is updated only when the development has
                                        // configVistaNivel.
                                        nivelTipoMapeo = clusterDetalleSeleccionado.nivelesTipoMapeo!![nivel.tipoMapeo]

                                        if(nivelTipoMapeo != null)
                                        {
                                            Log.e("nivelTipoMamepeo","$nivelTipoMapeo")
                                            imagenNivel = nivelTipoMapeo!!.imagenRef

                                        }else{
                                            Log.e("nonivel","No Hay Nivel")
                                        }

                                        // With mostrarVistaNivel set, the prototype images and
                                        // their indicator make way for the level plan. Picks made
                                        // on the plan itself (touchNivel) skip this part.
                                        if(configVistaNivel.mostrarVistaNivel) {

                                            Log.e("mostrarVistaNivel","${configVistaNivel.mostrarVistaNivel}")

                                            if(!touchNivel){
                                                linearPagePrototipos?.visibility = View.GONE
                                                indicator.visibility = View.GONE
                                                unidades?.apply {
                                                    // Gathers every unit of the tower on the selected
                                                    // unit's level.
                                                    for((key, unidad) in this){
                                                        if(unidad.idNivel == unidadSeleccionada?.idNivel)
                                                            unidadesMismoNivel = unidadesMismoNivel.plus(unidad)
                                                    }
                                                }

                                                // Units with a mapeoNivel get a Mapping with their
                                                // outline, or "0" when the level plan has no outline
                                                // for them; units without mapeoNivel are left out.
                                                for(i in 0..(unidadesMismoNivel.size-1)){
                                                    unidadesMismoNivel[i].mapeoNivel?.let {

                                                        (mapeos?.get(it))?.let {
                                                            mapeosUnidades.add(it)
                                                        }?: kotlin.run {
                                                            mapeosUnidades.add("0")
                                                        }

                                                        (mapeos?.get(it))?.let {

                                                            mappingPersonalizado.add(Mapping(it,unidadesMismoNivel[i].id,unidadesMismoNivel[i].status,unidadesMismoNivel[i].idNivel!!))

                                                        }?: kotlin.run {

                                                            mappingPersonalizado.add(Mapping("0",unidadesMismoNivel[i].id,unidadesMismoNivel[i].status,unidadesMismoNivel[i].idNivel!!))

                                                        }
                                                    }
                                                }

                                                nivelTipoMapeo?.let{

                                                    nivelTipoMapeo ->
                                                    Log.e("nivelTipoMamepeo","$nivelTipoMapeo")
                                                    includePlanoNivel?.let {
                                                        // Draws the level plan in its include with the
                                                        // same-level units, their outlines and the selected
                                                        // unit.
                                                        FuncionesPlanoNivel().mostrarPlano(it,nivelTipoMapeo,context!!, unidadesMismoNivel,
                                                            mappingPersonalizado, unidadSeleccionada!!,
                                                            desdeComparador, activity!!)

                                                    } ?: kotlin.run{
                                                        Log.e("nonivel","No Hay Nivel")
                                                    }
                                                } ?: kotlin.run{
                                                    Log.e("nonivel","No Hay Nivel")
                                                }

                                                // Sets the level and the highlight, then redraws the
                                                // current facade with the last filtered units so the
                                                // unit is marked.
                                                idNivel = unidadSeleccionada!!.idNivel

                                                idUnidadFiltro = unidadSeleccionada!!.id

                                                colocarFachada(imagenFachada,0.0,0.0,fachadaSeleccionada1,unidadesAmostrar2)
                                            }


                                        } else {
                                            // Without mostrarVistaNivel, or without
                                            // configVistaNivel, the prototype images stay visible.
                                            linearPagePrototipos?.visibility = View.VISIBLE
                                        }

                                    }?:kotlin.run {
                                        linearPagePrototipos?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }

                    // Keeps the four views of the level for PlanoNivel; a missing entry becomes
                    // null.
                    nivel.vistas?.let { vistas ->
                        abajo = vistas["abajo"]
                        izquierda = vistas["izquierda"]
                        arriba = vistas["arriba"]
                        derecha = vistas["derecha"]
                    }


                }
            }


            // Optionals show only when the tower allows them and at least one optional belongs to
            // this prototype; the status step below can override this.
            prototipoSeleccionadoUnidad?.let {

                //OPCIONALES
                desarrollo.opcionales?.let { mapaOpcionales ->
                    var tieneOpcionales = false
                    for(opcional in mapaOpcionales){
                        if(opcional.value.idPrototipo == it.id){
                            tieneOpcionales = true
                        }
                    }
                    if(clusterDetalleSeleccionado.opcionalesActivados){
                        btnOpcionales.visibility =
                            if(tieneOpcionales)
                               View.VISIBLE
                            else
                                View.GONE
                    }
                }
                // Fills price, measurements, features and images from the unit, falling back to
                // the prototype.
                establecerMetrajesCaracteristicas(unidadSeleccionada!!, it)
            } ?: Log.e("wawa", ":O")
        }


        //configuración de metraje y colores de información de departamento
        if(unidadSeleccionada!!.idNivel==null){

            // Units without a level hide the floor plan button.
            btnPlanoNivel.visibility = View.GONE
        }

        // A configured status gives the label text and colour, the Cotizar button, the price
        // visibility and the optionals button. It runs after the price is filled, so "-" replaces
        // it.
        mapStatus[unidadSeleccionada!!.status]?.let{
            //Modificación del texto y color de disponibilidad de acuerdo al estatus configurado
            lblDisponibilidad.text = it.disponibilidad
            // hexColor is stored without "#", e.g. "00FF00" becomes "#00FF00"; the status must
            // have a colour.
            lblDisponibilidad.setTextColor(Color.parseColor("#" + it.color!!.hexColor))
            if(!it.esCotizable)
                btnCotizar.visibility = View.GONE
            else
                btnCotizar.visibility = View.VISIBLE
            if(!it.esPrecioVisible)
                lblPrecioDpto.text = "-"
            //AQUI CHECAR OPCIONALES


            it.opcionalesActivados?.let{
                // The status's opcionalesActivados overrides the decision based on the prototype;
                // when it is null the button is hidden.
                btnOpcionales.visibility = if(!it){
                    View.GONE
                }else {
                    View.VISIBLE
                }
            }?: kotlin.run{
                btnOpcionales.visibility = View.GONE
            }
        }?:run{
            //Modificación del color del campo de disponibilidad de acuerdo al estatus "DISPONIBLE", "APARTADO" o "FIRMADO"
            lblDisponibilidad.text = unidadSeleccionada!!.status!!.toUpperCase()

            if (unidadSeleccionada!!.status.equals("DISPONIBLE",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.verde))
            else if (unidadSeleccionada!!.status.equals("FIRMADO",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.rojo))
            else if (unidadSeleccionada!!.status.equals("APARTADO",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.amarillo))

        }

        //El botón Cotizar se oculta para usuarios invitados
        val preferences = context?.getSharedPreferences("infoAsesor",Context.MODE_PRIVATE)
        // The "invitado" flag of "infoAsesor", false when absent.
        val esInvitado:Boolean = preferences?.getBoolean("invitado",false) ?: false
        // This only narrows what the status decided: a status that hid Cotizar keeps it hidden,
        // and a guest never sees it.
        if(btnCotizar.visibility != View.GONE)
            btnCotizar.visibility = if(esInvitado) View.GONE else View.VISIBLE



    }

    /**
     * Price = unit price + prototype price, formatted by obtenerDivisa with the unit's currency
     * and the development's; e.g. 1,000,000 + 50,000 = 1,050,000. The measurement fallback uses
     * prototipoSeleccionadoUnidad, not proto, and medidas keeps its previous value when both are
     * null.
     */
    private  fun establecerMetrajesCaracteristicas(unidadSeleccionada: UnidadDetalle?, proto: Prototipo) {

        //Establecer Precio en ambas versiones
        //Unidad y proto
        val protoPrecio = proto.precio
        Log.e("protoPrecio",protoPrecio.toString())

        if (unidadSeleccionada != null) {
            lblPrecioDpto.text = Utilerias().obtenerDivisa(unidadSeleccionada.divisa,
                    unidadSeleccionada.precio + protoPrecio,
                    desarrollo?.divisa)

            //Establecer Metrajes
            unidadSeleccionada.metrajes?.let {

                Log.e("metris","Unidad")
                medidas = it

            } ?: run {
                prototipoSeleccionadoUnidad?.metrajes?.let{
                    medidas = it
                    Log.e("metris","Proto " + it.areaTotal)
                }
            }
        }

        //Establecer Caracteristicas
        unidadSeleccionada?.caracteristicas?.let {

            // The unit's own features win; the prototype's are used only when the unit has none.
            galeriaMiniID = it.idGaleriaMini
            lblCaracteristicas.text = it.fullName2
            Log.e("caracteristicasCRM"," "  +  it.fullName2)
        } ?: run {

            proto.caracteristicas?.let {
                galeriaMiniID = it.idGaleriaMini
                lblCaracteristicas.text = it.fullName2
            }

        }

        unidadSeleccionada?.caracteristicasCRM?.let {

            // The CRM company is appended after the features text.
            lblCaracteristicas.append("· ${it.sociedad}")
            Log.e("caracteristicasCRM", "${it.areaTerreno} append")

        }

        //Imagenes
        arrPrototipo   = ArrayList<GaleriaImagenes>()
        proto.imagenes?.let  {
            it.items?.entries?.sortedBy { entry -> entry.key }?.forEach {

                val gal = GaleriaImagenes(it.value)
                arrPrototipo.add(gal)

                if (it.value.titulo == "Ubicación en Planta") {
                    rutaPlanoNivel =  it.value.imagenRef!!.idMedia
                }
            }
        }

        // Replaces the image pager's adapter and ties the indicator to it.
        mPager.adapter = AdapterPrototipo(context!!, arrPrototipo,proto)
        indicator.setViewPager(mPager)

        val f = FuncionesPrototipo()
        // Names shown for the prototype and the unit come from FuncionesPrototipo.
        f.nombresDisponibilidad(proto,unidadSeleccionada,lblNombreProto,lblDepartamento,context)

        mostrarMedidas(medidas)
    }


    /**
     * When the language can change, the Metrajes gets a context only while metrajesFull is read,
     * and it is set back to null afterwards.
     */
    private fun mostrarMedidas(medidas:Metrajes?) {

        //  Establecer Metrajes

        medidas?.let { metrajes ->

            //Checar si aplica multiidioma
            desarrollo?.configuracionesDisponibles?.let {
                if (it.permiteCambiarIdiomaCotizador){
                    metrajes.context = context
                }

            }


            lblAreaInterior.text= metrajes.metrajesFull
            metrajes.context = null

        }

        unidadSeleccionada?.let {  u ->

            u.areaTerreno?.let {

                // A positive land area is appended in whole metres: 120.7 shows as "Área terreno
                // 120 m²".
                it.toDouble()?.let {
                    if (it > 0) {
                        lblAreaInterior.append("\n\nÁrea terreno ${it.toInt()}  m²")
                    }

                }

            } ?: run {

                // Without areaTerreno, the CRM land and surplus areas are appended; a missing
                // value prints as "null".
                u.caracteristicasCRM?.let { crm ->
                    lblAreaInterior.append("\n\nÁrea terreno ${crm.areaTerreno?.toInt()}  m²")
                    lblAreaInterior.append("\nÁrea excedente ${crm.areaExcedente?.toInt()}  m²")
                }

            }

        }

    }

    /**
     * Hides the keyboard; on phones it also hides the facade, the filter and the container, then
     * moves the pagers to the unit and shows it.
     */
    override fun departamentoSeleccionado(dpto: UnidadDetalle, agregar: Boolean) {

        val view = activity!!.currentFocus
        val inm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            inm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        idUnidadFiltro = dpto.id
        if(!Utilerias().isTabletDevice(context!!)){
            relaFach.visibility = View.GONE
            include_filtro.visibility = View.INVISIBLE
            linearContainer.visibility = View.GONE
        }
        imgTacha?.visibility = View.VISIBLE

        //Ir a fachada
        for (indiceFachada in 0..arrayFachadas.size-1){
            // The break only leaves the inner loop, so every facade that maps the unit calls
            // setCurrentItem and the last such facade stays selected.
            arrayFachadas[indiceFachada].mapeos?.let { mapeos ->
                for ((_, value) in mapeos) {
                    if (value.idUnidad.equals(dpto.id)) {
                        pagerFachada.setCurrentItem(indiceFachada)
                        break
                    }
                }
            }
        }


        //Ir a Cluster
        for (indiceCluster in 0..arrayCluster.size-1) {

            // Moves to the unit's tower; a different page starts a new asynchronous tower request
            // through onPageSelected.
            if (arrayCluster[indiceCluster].id.equals(dpto.idCluster)) {

                pagerCluster.setCurrentItem(indiceCluster)

                break
            }
        }

        mostrarInfoDpto(-1,dpto.id, false)

    }


    /**
     * Subscribed with EventBus's default thread mode, so it runs on the posting thread.
     */
    @Subscribe
    public fun onMessageEvent(event: MensajeBus) {

        Log.e("hola :D",  event.codigo.toString())

        when (event.codigo) {
            // touchNivel is set first so that mostrarInfoDpto skips its own plan redraw; this
            // branch then sets the highlight and level and redraws the facade itself.
            222 ->{

                touchNivel = event.touchNivel

                Log.e("el_id_unidad_es",event.idUnidad.toString())

                if (desdeComparador) {
                    mostrarDptosSeleccionados(event.idUnidad)
                }

                mostrarInfoDpto(-1,event.idUnidad, true)
                idUnidadFiltro = event.idUnidad
                idNivel = event.idNivel

                colocarFachada(imagenFachada,0.0,0.0, fachadaSeleccionada1, unidadesAmostrar2)


            }
            // Redraws the measurements last stored in medidas.
            7 -> {
                mostrarMedidas(medidas)
            }

            // Replaces the unit's prototype and refills price, measurements and images from it.
            8 -> {
                event.prototipo?.let { proto ->

                    Log.e("wawawa",proto.nombre.toString())
                    Log.e("wawawa",proto.metrajes?.areaTotal.toString())


                    prototipoSeleccionadoUnidad = proto
                    establecerMetrajesCaracteristicas(unidadSeleccionada,proto)
                }
            }
            else -> {
                fachadaListado()
                desdeListado = true
                imgTacha?.visibility = View.VISIBLE
            }

        }
    }


    /**
     * With an id, the unit is added to or removed from the comparator and the stored names are
     * listed; an id not in the current units leaves only the prefix. With null, only the current
     * list is shown. E.g. "Unidades Seleccionadas: A101 B202 ".
     */
    private fun mostrarDptosSeleccionados(idUnidad: String?) {

        var texto ="Unidades Seleccionadas: "

        idUnidad?.let {

            unidades?.get(it)?.let { unidad ->

                val dptos = Utilerias().agregarOEliminarDptosComparador(it,this.activity!!, unidad.nombre)

                for (i in 0..dptos.size - 1) {

                    texto += dptos[i].nombre + " "

                }

            }

        }?: run {

            val dptos = Utilerias().agregarOEliminarDptosComparador(null,this.activity!!, "")

            for (i in 0..dptos.size - 1) {

                texto += dptos[i].nombre + " "

            }

        }


        lblUnidadesComparar.text = texto


    }

    /**
     * A shown facade gives way to the filter, and a hidden facade comes back; the panel always
     * returns to the status legend.
     */
    fun fachadaListado(){
        // Facade and filter swap places, while
        // the container follows the facade.
        if (relaFach.visibility == View.VISIBLE){
            relaFach.visibility = View.INVISIBLE
            include_filtro.visibility = View.VISIBLE
            linearContainer.visibility = View.INVISIBLE
        } else {
            relaFach.visibility = View.VISIBLE
            include_filtro.visibility = View.INVISIBLE
            linearContainer.visibility = View.VISIBLE
        }
        layoutInfoDpto.visibility = View.GONE
        layoutInfoStatus.visibility = View.VISIBLE
    }

    /**
     * Registers only once, since onStart runs again after each stop.
     */
    override fun onStart() {
        super.onStart()
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Opens the leads listing layout as a full-size transparent dialog, anchored top-left at
     * offset (225, 225). It throws when the fragment has no activity.
     */
    fun mostrarListado() {
        val context = activity ?: throw NullPointerException()
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.activity_leads_listado)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp: WindowManager.LayoutParams = dialog.window!!.attributes
        wlp.y = 225
        wlp.x = 225
        wlp.gravity = Gravity.TOP or Gravity.LEFT
        dialog.window!!.attributes = wlp
        dialog.show()
    }

    /**
     * Registration lasts from onStart to onDestroy, so events still arrive while the fragment is
     * stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        //se anula el registro para el event bus
        EventBus.getDefault().unregister(this)
    }
}
