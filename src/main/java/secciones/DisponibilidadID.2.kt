package secciones

import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import menu_principal.FragmentDesarrollo
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Metrajes
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    /**
     * Each lateinit field throws UninitializedPropertyAccessException if read before it is
     * assigned, so reads must come after it is set.
     */
    lateinit var relaFach: RelativeLayout
    lateinit var btnImagenes: Button
    lateinit var btnOpcionales: Button
    lateinit var btnEstacionamiento: Button
    var rutaPlanoNivel : String? = null

    lateinit var imgNextFachada: ImageView
    lateinit var imgBackFachada: ImageView

    lateinit var checkBoxComparar: CheckBox

    lateinit var arrVistas: ArrayList<Vista>

    lateinit var imgBackProto: ImageView
    lateinit var imgNextProto: ImageView

    lateinit var imgBackCluster: ImageView
    lateinit var imgNextCluster: ImageView

    lateinit var include_filtro: LinearLayout
    var fondoCombos: String? = null

    var positionCluster = 0
    var positionUnidad = 0

    var desdeComparador = false

    lateinit var lblUnidadesComparar: TextView

    var tp: NivelTipoMapeo? = null

    lateinit var imgBuscar: ImageView
    lateinit var buscarDpto: BuscarDpto

    lateinit var relativeDatosDpto: RelativeLayout

    lateinit var lblCaracteristicas: TextView

    var anchoFachada = 0

    lateinit var arrPrototipo : ArrayList<GaleriaImagenes>

    var derecha: Vista? = null
    var izquierda: Vista? = null

    var linearPagePrototipos: LinearLayout? = null

    var medidas: Metrajes? = null

    var coordenadasUnidad: String? = null

    /**
     * Both start as an empty string rather than null, so a null check alone does not show that a
     * value is unset.
     */
    var clusterID: String? = ""
    var galeriaMiniID: String? = ""

    /**
     * These are non-nullable, so the unset state is the empty string, never null.
     */
    var idUnidadFiltro: String = ""
    var unidadID: String = ""

    var arriba: Vista? = null
    var abajo: Vista? = null

    var idsEstacionamientos: String = ""
    /**
     * Starts as an empty list rather than null, so it can be iterated without a null check.
     */
    var arrayEstacionamiento = ArrayList<UnidadEstacionamientoDetalle>()

    var idNivel: String? = null //id Nivel

    var imagenNivel: ImagenRef? = null //imagen de nivel

    /**
     * Starts as an empty LinkedHashMap, which iterates in insertion order. That holds only until
     * another map is assigned. Internal limits access to this module.
     */
    internal var mapStatus: Map<String, ColorStatus> = LinkedHashMap()

    var margenFiltro = false

    var imgTacha: ImageView? = null

    var scrollView: ScrollView? = null
    var lineas = 0

    var nivel: Nivel? = null

    var configuracionesDisponibles: ConfiguracionesDisponibles? = null
    lateinit var btnConfiguracionesDisponibles: ImageView

}
