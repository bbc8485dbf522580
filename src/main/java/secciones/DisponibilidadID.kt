package secciones

import android.graphics.Typeface
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator
import java.io.File
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Fachada
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Mapping
import modelo.Metrajes
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import secciones.filtro_comparador.SectionAdapter

/**
 * Every lateinit view field below throws UninitializedPropertyAccessException if read before it is
 * assigned, so the overrides here assume the views are already bound.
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
    private var coordenadasUnidad: String? = null
    lateinit var btnEstacionamiento: Button
    lateinit var ll: LinearLayout
    lateinit var pagerNiv: PagerNivel
    private lateinit var scrollView: ScrollView
    lateinit var pagerProt: PagerPrototipo
    lateinit var include_filtro: LinearLayout
    lateinit var imgBuscar: ImageView
    private var imgTacha: ImageView? = null
    var imagenFachada: File = File("")
    private var anchoFachada = 0
    private var lineas = 0
    lateinit var adapter: SectionAdapter
    internal var escalaImgMap = 0.0
    var fachadaSeleccionada1 = 0
    var prototipoSeleccionado = 0
    var arrayListDepartamentos = ArrayList<UnidadDetalle>()
    private var desdeComparador = false
    private lateinit var fondoCombos: String
    private lateinit var arriba: Vista
    private lateinit var abajo: Vista
    private lateinit var derecha: Vista
    private lateinit var izquierda: Vista
    private var clusterID: String = ""
    var fontBold: Typeface? = null
    private lateinit var nivel: Nivel
    internal var screenHeigh: Double = 0.0
    var touchNivel = false
    private lateinit var idNivel: String
    private lateinit var tp: NivelTipoMapeo
    var numeroFachadas = 0
    private var galeriaMiniID = ""
    private var idUnidadFiltro = ""
    private var unidadID = ""
    var unidadSeleccionada: UnidadDetalle? = null
    private lateinit var rutaPlanoNivel: String
    var includePlanoNivel: LinearLayout? = null
    lateinit var vmZoom: VistaMapaZoom
    private var positionUnidad = 0
    var unidades: Map<String, UnidadDetalle>? = null
    lateinit var arrPrototipo: ArrayList<GaleriaImagenes>
    private var imagenNivel: ImagenRef? = null
    private var medidas: Metrajes? = null

    private var margenFiltro = false
    var prototipoSeleccionadoUnidad: Prototipo? = null

    lateinit var btnConfiguracionesDisponibles: ImageView
    private lateinit var configuracionesDisponibles:ConfiguracionesDisponibles
    lateinit var pagerCl: PagerEstacionamiento

    /**
     * Companion fields are shared by all instances of this fragment and outlive any single
     * instance, so state set by one instance is seen by the next.
     */
    companion object {
        private var mPager: ViewPager? = null
        /**
         * Reading this before any assignment throws, so callers must set a cluster first.
         */
        lateinit var clusterDetalleSeleccionado: ClusterDetalle
        private var listaUnidades: ArrayList<UnidadCotizar> = ArrayList()
        private var desarrolloDetalleEstatico: DesarrolloDetalle? = null
    }

    var clusterSeleccionado = 0
    private var positionCluster = 0
    var desdeListado = false
    private var filtroXcategoria = false

    lateinit var arrayPrototipo:ArrayList<Prototipo>
    var arrayProtoCombo:ArrayList<Prototipo> = ArrayList()
    lateinit var imgBackCluster: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    lateinit var arrVistas: ArrayList<Vista>
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    lateinit var arrayFachadas: ArrayList<Fachada>
    /**
     * LinkedHashMap keeps insertion order, so iterating these units follows the order they were
     * added.
     */
    var unidadesAmostrar2: Map<String, UnidadDetalle> = LinkedHashMap()
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    private lateinit var pagerProto: ViewPager
    private lateinit var pagerCluster: ViewPager
    private lateinit var pagerFachada: ViewPager
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>
    private var linearPagePrototipos: LinearLayout? = null

    lateinit var buscarDpto: BuscarDpto
    private var arrayEstacionamiento: ArrayList<UnidadEstacionamientoDetalle> = ArrayList()
    private var idsEstacionamientos = ""
    /**
     * Insertion order is kept here as well.
     */
    private var mapStatus: Map<String, ColorStatus> = LinkedHashMap()

    override fun onFragmentOculto() {
        MenuBottom.mostrarComparador()
        // With no selected prototype, the safe call makes this a lookup for null.
        if (MenuBottom.comparadorSeleccionado.contains(prototipoSeleccionadoUnidad?.id)) {
            // The checkbox, the bottom menu's target fragment and its label are always set
            // together, so all three agree on whether the prototype is in the comparator.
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
     * The comparator is hidden before the search list is handed over.
     */
    override fun setFragmentBuscar(): ArrayList<Any> {
        MenuBottom.ocultarComparador()
        // The cast returns this same list instance, not a copy, so changes made by the caller show
        // up in arrayListDepartamentos.
        return arrayListDepartamentos as ArrayList<Any>
    }

    override fun setFiltroId(): Int {
        // This requires include_filtro to be bound already.
        return include_filtro.id
    }

}
