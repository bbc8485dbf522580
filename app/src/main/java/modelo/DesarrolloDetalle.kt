/*
 * Holds one development's detail as a Serializable bean made of plain fields and nested model
 * types. Some fields are private and can only be read through the get methods below. No method
 * changes state: every getter returns its field exactly as stored.
 */
package modelo

import java.io.Serializable
import java.util.Date

class DesarrolloDetalle : Serializable {
    var id:String = ""
    var nombre:String = ""
    var nombreCorto: String = ""
    /**
     * Private fields like this one have a matching get method but no setter, so callers can read
     * them but cannot reassign them.
     */
    private var tipo:String? = null
    /**
     * Fixed at "MXN" as a val with no setter, so callers cannot change the currency through this
     * class.
     */
    val divisa: String = "MXN"
    var ubicacion : Ubicacion? = null
    private var esferas : EsferaRef? = null
    private var maqueta : MaquetaRef? = null
    var configuracion : ConfiguracionDesarrollo? = null
    var configuracionesDisponibles : ConfiguracionesDisponibles? = null
    var configuracionesCotizador : ConfigCotizador? = null
    private var amenidades: Amenidades? = null
    val tipologia: String? = ""
    private var esconderUbicacionNivelCotizador: Boolean = false
    /**
     * The keyed maps stay null until assigned, so callers have to handle null rather than an empty
     * map.
     */
    var esquemasPago: Map<String, EsquemasResumen>? = null
    var coloresStatus: Map<String,ColorStatus>? = null
    private  var amenidadesMRE: AmenidadesMRE? = null
    var prototipos: Map<String, Prototipo>? = null
    var galerias: Map<String, Galeria>? = null
    var menu: Map<String, MenuItem>? = null
    private var videos: Map<String, GaleriaVideos>? = null
    var asesores: Map<String, Asesor>? = null
    var colores: Map<String, Map<String,String>>? = null
    var presentacion: Presentacion? = null
    private var planosMRE:Map<String, PlanosMRE>? =null
    var imagenCotizacion:ImagenRef? = null
    var configVNA:ConfiguracionVNA? = null
    var opcionales:Map<String, Opcionales>?=null
    private var imagenFooter:ImagenRef? = null
    var imagenesCotizacion:ImagenCotizacion? = null
    var configVistaNivel:ConfiguracionVistaNivel? = null
    var clusters: Map<String, ClusterResumen>? = null
    private var matterport: String? = null
    var orden: Int = 0
    var fecha_entrega: Date? = null
    val idCotizador: String? = ""

    /**
     * Initializers run in declaration order, so tieneFachada copies dolares and
     * mostrarProtosPrincipales copies tieneFachada. All three start as false.
     */
    val dolares: Boolean? = false
    val tieneFachada: Boolean? = dolares
    val mostrarProtosPrincipales: Boolean? = tieneFachada

    fun getMatterport(): String? {
        return matterport
    }

    fun getTipo(): String? {
        return tipo
    }

    fun getEsconderUbicacionNivelCotizador(): Boolean {
        return esconderUbicacionNivelCotizador
    }

    fun getImagenFooter(): ImagenRef?{
        return imagenFooter
    }

    fun getEsferas(): EsferaRef? {
        return esferas
    }

    fun getMaqueta(): MaquetaRef? {
        return maqueta
    }

    fun getPlanosMRE():Map<String, PlanosMRE>?{
        return  planosMRE
    }

    fun getVideos():Map<String, GaleriaVideos>?{
        return videos
    }

    fun getAmenidadesMRE():AmenidadesMRE?{
        return amenidadesMRE
    }

    fun getAmenidades(): Amenidades? {
        return amenidades
    }


}
