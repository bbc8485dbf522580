package secciones

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.creageek.segmentedbutton.SegmentedButton
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator
import elvovo.Desarrollos
import java.util.Locale
import menu_principal.FragmentDesarrollo
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import org.json.JSONArray
import org.json.JSONObject
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.dialog_lista_protos.DialogListaPrototipos
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.opcionales.Opcionales
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.prototipos.FuncionesPrototipo
import utilerias.Utilerias
import utilerias.Variables

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    private lateinit var linearPagePrototipos: LinearLayout
    lateinit var linearContainer: LinearLayout
    private var scrollView: ScrollView? = null
    lateinit var lblUnidadesComparar: TextView
    lateinit var checkBoxComparar: CheckBox
    lateinit var lblPrecioDpto: TextView
    lateinit var lblCaracteristicas: TextView
    lateinit var lblAreaInterior: TextView
    lateinit var btnOpcionales: Button
    lateinit var btnCotizar: Button
    lateinit var btnEstacionamiento: Button
    lateinit var btnImagenes: Button
    lateinit var btnPlanoNivel: Button
    lateinit var relativeDatosDpto: RelativeLayout
    lateinit var include_filtro: LinearLayout
    lateinit var lblDisponibilidad: TextView
    lateinit var lblDepartamento: TextView
    lateinit var lblNombreProto: TextView
    lateinit var relaFach: RelativeLayout
    lateinit var imgBuscar: ImageView
    private var imgTacha: ImageView? = null
    lateinit var imgListarPrototipos: ImageView
    lateinit var ll: LinearLayout
    private lateinit var includePlanoNivel: LinearLayout
    lateinit var btnConfiguracionesDisponibles: ImageView
    lateinit var buscarDpto: BuscarDpto

    var configuracionesDisponibles: ConfiguracionesDisponibles? = null

    private var screenHeigh = 0.0
    lateinit var layoutInfoStatus: LinearLayout
    lateinit var layoutInfoDpto: LinearLayout

    private var desdeComparador = false

    var prototipoSeleccionadoUnidad: Prototipo? = null
    var unidadSeleccionada: UnidadDetalle? = null
    var unidadID = ""
    lateinit var indicator: CirclePageIndicator
    lateinit var imgNextProto: ImageView
    lateinit var imgBackProto: ImageView
    lateinit var imgBackFachada: ImageView
    lateinit var imgNextFachada: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackCluster: ImageView
    /**
     * LinkedHashMap keeps statuses in the order they were read from the settings.
     */
    private var mapStatus: MutableMap<String, ColorStatus> = LinkedHashMap()
    private lateinit var pagerProto: ViewPager
    private lateinit var pagerCluster: ViewPager
    private lateinit var pagerFachada: ViewPager

    private var margenFiltro = false
    /**
     * Passed with margenFiltro to inicioSinFachada: 1 on horizontal tablets, 2 otherwise.
     */
    private var lineas = 0

    private var fontBold: Typeface? = null
    private var fondoCombos: String? = null

    companion object {
        /**
         * Companion members are shared by every instance of this fragment. Each new view replaces
         * mPager and desarrolloDetalleEstatico for all of them.
         */
        private var desarrolloDetalleEstatico: DesarrolloDetalle? = null
        private lateinit var mPager: ViewPager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View

        // getBoolean defaults to false, so a missing argument or missing key means "not from the
        // comparator".
        arguments?.let {
            desdeComparador = it.getBoolean("desdeComparador")
        }

        Log.e("Variables", Variables.orientacion.toString())
        // Inflate the layout for this fragment
        if (Variables.orientacion == "H") {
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
        Desarrollos.corporativo?.let { corporativo ->
            corporativo.coloresStatus?.forEach { s ->
                s.value.color?.let {
                    Log.e("COLOOOOOR", "CS" + it.hexColor)
                    Log.e("KEY", "CS " + s.key + "    " + s.value)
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
        }
        // apply() writes in the background, but the values are already readable from the same
        // preferences object. Keys missing from the current set keep whatever value was stored
        // earlier, since nothing is cleared.
        editor.apply()
        Log.e("errorerrorverror",requireContext().getSharedPreferences("Status", Context.MODE_PRIVATE).getString("error","error").toString() )
        buscarDpto = BuscarDpto(this)
        // The search helper is started only when the development has clusters. It receives the
        // root view, since the child views below are not looked up yet.
        desarrollo.clusters?.let {
            buscarDpto.inicioSinFachada(it, desarrollo.id, app, requireContext(),desarrollo.prototipos,true, v , lineas , margenFiltro)
        }
        btnEstacionamiento = v.findViewById(R.id.btnEstacionamiento)
        // Parking starts hidden. The click handler reads the selected fachada, cluster and unit
        // when pressed, not when the view is built.
        btnEstacionamiento.visibility = View.GONE
        btnEstacionamiento.setOnClickListener {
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

        imgListarPrototipos.setOnClickListener {
            Log.e("muestraName", "proto " + FuncionesPrototipo().obtenerNombreAMostrar(context))
            DialogListaPrototipos().mostrarListadoProtos(activity, clusterDetalleSeleccionado.prototipos, FuncionesPrototipo().obtenerNombreAMostrar(context))
        }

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

        btnRegresarComparador.setOnClickListener {
            // The comparison screen is created by class name. It needs a public no-argument
            // constructor and must extend FragmentDesarrollo, or this throws at click time.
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

        if (Utilerias().isTabletDevice(requireContext())) {
            // This view is assigned only on tablets. On phones the lateinit field stays unset and
            // must not be read.
            btnConfiguracionesDisponibles = v.findViewById(R.id.imgConfiguracion)
            desarrollo.configuracionesDisponibles?.let {
                btnConfiguracionesDisponibles.visibility = View.VISIBLE
                configuracionesDisponibles = it
            }
            btnConfiguracionesDisponibles.setOnClickListener {
                val shared = app.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                val editor = shared.edit()
                var idioma = shared.getString("idioma", "es")
                // In the "Configuracion" preferences, "medida" true means metres and false means
                // feet. The dialog shows the stored value, but this variable starts as true until
                // a segment is picked.
                var medidaEleccion = true

                val dialog = Dialog(requireContext())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The dialog cannot be cancelled, so Aceptar is the only way out, and it always
                // saves both language and measure.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.alert_configuracion)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)


                val layoutConfigurarMedida = dialog.findViewById<LinearLayout>(R.id.alert_config_lyt_idioma)
                val txtTituloConfigurarMedida = dialog.findViewById<TextView>(R.id.alert_config_lblTitulo)
                val txtSubTituloConfigurarMedida = dialog.findViewById<TextView>(R.id.alert_config_lblidioma)
                val configureConfigurarMedida = dialog.findViewById<SegmentedButton>(R.id.alert_config_idioma)
                val btnRadioEs = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_uno)
                val btnRadioEn = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_dos)
                val btnAceptar = dialog.findViewById<TextView>(R.id.alert_config_aceptar)
                val medida = dialog.findViewById<SegmentedButton>(R.id.alert_config_medidas)
                val btnRadioMetros = dialog.findViewById<RadioButton>(R.id.alert_config_mtos)
                val btnRadioFt = dialog.findViewById<RadioButton>(R.id.alert_config_ft)
                val txtmedida = dialog.findViewById<TextView>(R.id.txtMedida)

                if (shared.getBoolean("medida", true)) {
                    medida.check(btnRadioMetros.id)
                } else {
                    medida.check(btnRadioFt.id)
                }
                medida.onSegmentChecked { segment ->
                    medidaEleccion = segment.id == btnRadioMetros.id
                }

                val fontRegularAlert = Typeface.createFromAsset(app.assets, "fonts/Nexa-Light.otf")
                txtTituloConfigurarMedida.typeface = fontRegularAlert
                txtSubTituloConfigurarMedida.typeface = fontRegularAlert
                btnRadioEs.typeface = fontRegularAlert
                btnRadioEn.typeface = fontRegularAlert
                btnAceptar.typeface = fontRegularAlert
                txtmedida.typeface = fontRegularAlert

                // The language segment is wired only when configuracionesDisponibles is set. Its
                // row becomes visible only when the development allows changing the quote
                // language.
                configuracionesDisponibles?.let { configuracionesDisponibles ->
                    if (configuracionesDisponibles.permiteCambiarIdiomaCotizador) {
                        layoutConfigurarMedida.visibility = View.VISIBLE
                    }
                    if (shared.getString("idioma", "es") == "es") {
                        configureConfigurarMedida.check(btnRadioEs.id)
                    } else {
                        configureConfigurarMedida.check(btnRadioEn.id)
                    }
                    configureConfigurarMedida.onSegmentChecked { segment ->
                        idioma = if (segment.id == btnRadioEs.id) "es" else "en"
                    }
                }

                btnAceptar.setOnClickListener {
                    editor.putString("idioma", idioma)
                    editor.putBoolean("medida", medidaEleccion)
                    editor.apply()
                    dialog.dismiss()
                }

                dialog.show()
            }
        }

        // Coming from the comparator, the selected units are shown and the return button appears.
        // Otherwise the comparison count label is hidden.
        if (desdeComparador) {
            mostrarDptosSeleccionados(null)
            btnRegresarComparador.visibility = View.VISIBLE
        } else {
            btnRegresarComparador.visibility = View.GONE
            lblUnidadesComparar.visibility = View.GONE
        }

        btnOpcionales.setOnClickListener {
            val intent = Intent(context, Opcionales::class.java)
            // The optional extras are read at click time. The prototype name, id and image are
            // added only when a unit's prototype is selected.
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

        if (!Utilerias().isTabletDevice(requireContext())) {
            // Only phone layouts have a scroll view, so scrollView stays null on tablets.
            scrollView = v.findViewById(R.id.scrollView)
        }

        layoutInfoStatus = v.findViewById(R.id.layoutInfoStatus)
        layoutInfoDpto = v.findViewById(R.id.layoutInfoDpto)

        include_filtro = v.findViewById(R.id.filtro)
        // INVISIBLE rather than GONE keeps the filter's space in the layout while hidden.
        include_filtro.visibility = View.INVISIBLE

        val ll = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        ll.addRule(RelativeLayout.RIGHT_OF, include_filtro.id )

        // isChecked already holds the state after the tap. Checking adds unidadID to the compare
        // list in shared preferences, and unchecking removes it.
        checkBoxComparar.setOnClickListener {
            val utilerias = Utilerias()
            if (checkBoxComparar.isChecked) {
                utilerias.agregarDptoSharedPreferences(unidadID, requireActivity())
            } else {
                utilerias.eliminarDptoSharedPreferences(unidadID, requireActivity())
            }
        }

        btnImagenes = v.findViewById(R.id.btnImagenes)
        // Must be assigned before the colors block below reads it.
        desarrolloDetalleEstatico =  desarrollo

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
        // The search icon is hidden on phones. The close icon is looked up only there, so its
        // handler is wired only on phones.
        if (!Utilerias().isTabletDevice(requireContext())) {
            imgBuscar.visibility = View.GONE
            imgTacha = v.findViewById(R.id.imgTacha)
        }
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
                val colores: Map<String, Any> = it as Map<String, Any>
                val color = "fondoCombos"
                // colores must map "fondoCombos" to a map holding a "hexColor" string. fondoCombos
                // stays null when either is missing.
                fondoCombos = (colores[color] as Map<*, *>?)?.get("hexColor") as String?
                fondoCombos = (colores[color] as Map<*, *>?)?.get("hexColor") as String?
            }
        }

        btnPlanoNivel.setOnClickListener {
            if (desarrollo.configVistaNivel != null) {
                mostrarPlanoNivel()
            } else {
                mostrarPlanoNivel()
            }
        }

        btnCotizar.setOnClickListener {
            var intentCotizador: Intent? = null
            // Only the id "CotizadorOriginaID" opens Cotizador. Any other id opens Cotizacion2,
            // after the stored language ("es" by default) is applied to the resources, and passes
            // the unit's commercial name and the prototype id.
            if (desarrollo.idCotizador == "CotizadorOriginaID") {
                intentCotizador = Intent(context, Cotizador::class.java)
            } else {
                val shared = app.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                val lenguaje = shared.getString("idioma", "es")
                Log.e("idioma", lenguaje)
                val config = Configuration()
                val locale = Locale(lenguaje)
                config.locale = locale
                resources.updateConfiguration(config, null)
                intentCotizador = Intent(context, Cotizacion2::class.java)
                intentCotizador.putExtra("nombre", unidadSeleccionada?.nombreComercial)
                intentCotizador.putExtra("proto_id", prototipoSeleccionadoUnidad?.id)
                Log.e("idioma", shared.getString("proto_id_dispo", prototipoSeleccionadoUnidad?.id.toString()))
            }
            // Both quoting screens receive the same cluster, positions and development id, read at
            // click time.
            intentCotizador?.let {
                it.putExtra("configVNA", desarrollo.configVNA)
                it.putExtra("desarrollo", clusterDetalleSeleccionado)
                it.putExtra("positionCluster", positionCluster)
                it.putExtra("positionUnidad", positionUnidad)
                it.putExtra("idDesarrollo", desarrollo.id)
                startActivity(it)
            }

        }

        btnImagenes.setOnClickListener {
            val array = JSONArray()

            // Every item of every mini gallery goes into one flat array. The gallery opens only
            // when galeriasMini is non-null. An item without imagenRef is sent with no idMedia
            // key.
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

        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // Height in pixels of the default display, including no conversion to dp.
        screenHeigh = metrics.heightPixels.toDouble()

        // When desarrollo is null, the toast is shown and the view is returned before the clusters
        // are loaded and before any pager listener is attached.
        if (desarrollo == null) {
            Toast.makeText(context, resources.getString(R.string.error_desarrollo_null), Toast.LENGTH_SHORT).show()
            return v
        }

        // The page listeners are added after this, so they react only to page changes made from
        // here on.
        actualizar(desarrollo.clusters)

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The fachada list for the new cluster is fetched first, then the prototype index is
            // reset to 0 and the cluster and level pagers are refreshed for that position.
            // arrayCluster must have an entry for every cluster page, or this indexing throws.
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

        pagerFachada.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // fachadaSeleccionada1 must be set before comboPrototipos and obtenerFachada run,
            // since they are given or use the new fachada. The prototype index is reset to 0 only
            // after comboPrototipos, so the prototype pager restarts at its first page.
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

        pagerProto.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // A prototype change keeps the current fachada and reloads it with the new prototype
            // index.
            override fun onPageSelected(position: Int) {
                prototipoSeleccionado = position
                pagerProt.actualizarPrototipo(prototipoSeleccionado)
                obtenerFachada(fachadaSeleccionada1)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        return v
    }
}
