package secciones.disponibilidad.cotizacion2

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import java.util.ArrayList
import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.EsquemasResumen
import modelo.InfoDpto
import modelo.Prototipo
import modelo.UnidadDetalle
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.AdapterEsquemasCorasol
import secciones.disponibilidad.cotizacion.VistaNivel
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeController

/**
 * Implements DialogRecuperarCotizacion.ContactsAdapterListener, so this activity receives that
 * dialog adapter's callbacks.
 */
class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    /**
     * Every lateinit field here throws UninitializedPropertyAccessException if read before it is
     * assigned, so use isInitialized where an early read is possible.
     */
    lateinit var desarrolloSeleccionado: DesarrolloDetalle
    /**
     * Both prices read 0.0 until they are assigned.
     */
    private var precioLista: Double = 0.toDouble()
    private var precioFinal: Double = 0.toDouble()

    var totalMeses: Long = 0

    lateinit var idDesarrollo: String
    /**
     * Stays null until a client id is assigned; callers must handle null.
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
    private var seleccionarDpto: Int = 0
    var esquemaPago: String = ""
    var asesor = Asesor()
    private lateinit var cuentaBancaria: CuentaBancaria

    private var screenHeigh: Double = 0.toDouble()
    private var lineaSuperior: Boolean = false
    private var positionUnidad: Int = 0
    private var positionCluster: Int = 0
    private var soloUnaVez = 0
    lateinit var v1: EditText
    lateinit var v2: EditText

    private var arrayEspecificaciones = ArrayList<InfoDpto>() // informacion dpto
    lateinit var arrayClusterResumen: ArrayList<ClusterResumen>
    lateinit var arrayUnidadesIndice: ArrayList<UnidadDetalle>
    var arrayEsquemas = ArrayList<EsquemasResumen>()
    lateinit var adapterX: AdapterEsquemasCorasol
    lateinit var swipeController: SwipeController
    private var listaAsesores = arrayListOf<Asesor>()
    /**
     * Nullable rather than lateinit, so an unselected cluster is null and can be tested without an
     * exception.
     */
    private var clusterSeleccionado: ClusterDetalle? = null
    lateinit var unidadActual: UnidadDetalle
    lateinit var prototipo: Prototipo
    private lateinit var watcher1: MyInputWatcher
    private lateinit var watcher2: MyInputWatcher

    /**
     * Defaults to "es" unless reassigned.
     */
    private var idioma: String = "es"

}
