package modelo

import java.io.Serializable
import java.util.Date

/**
 * Serializable snapshot of a development. Most fields are private with hand-written getters and no
 * setters, so only reflection-based mapping can fill them.
 */
class DesarrolloDetalle : Serializable {
    var id:String = ""
    var nombre:String = ""
    var nombreCorto: String = ""
    /**
     * Private properties get no generated JVM accessors, which is why the getX() functions below
     * can exist. Making one of these fields public would clash with its getter's signature.
     */
    private var tipo:String? = null
    /**
     * A val with an initializer that nothing here reassigns, so every instance reads "MXN" unless
     * a reflective mapper sets it.
     */
    val divisa: String = "MXN"
    private var ubicacion : Ubicacion? = null
    private var esferas : EsferaRef? = null
    private var maqueta : MaquetaRef? = null
    private var configuracion : ConfiguracionDesarrollo? = null
    private var configuracionesDisponibles : ConfiguracionesDisponibles? = null
    private var configuracionesCotizador : ConfigCotizador? = null
    private var amenidades: Amenidades? = null
    val tipologia: String? = ""
    private var esconderUbicacionNivelCotizador: Boolean = false
    private var esquemasPago: Map<String, EsquemasResumen>? = null
    private var coloresStatus: Map<String,ColorStatus>? = null
    private  var amenidadesMRE: AmenidadesMRE? = null
    private var prototipos: Map<String, Prototipo>? = null
    var galerias: Map<String, Galeria>? = null
    var menu: Map<String, MenuItem>? = null
    private var videos: Map<String, GaleriaVideos>? = null
    private var asesores: Map<String, Asesor>? = null
    private var colores: Map<String, Map<String,String>>? = null
    private var presentacion: Presentacion? = null
    private var planosMRE:Map<String, PlanosMRE>? =null
    private var imagenCotizacion:ImagenRef? = null
    private var configVNA:ConfiguracionVNA? = null
    private var opcionales:Map<String, Opcionales>?=null
    private var imagenFooter:ImagenRef? = null
    private var imagenesCotizacion:ImagenCotizacion? = null
    private var configVistaNivel:ConfiguracionVistaNivel? = null
    private var clusters: Map<String, ClusterResumen>? = null
    private var matterport: String? = null
    var orden: Int = 0
    private var fecha_entrega: Date? = null
    val idCotizador: String? = ""

    /**
     * Initializers run in declaration order, so tieneFachada copies dolares and
     * mostrarProtosPrincipales copies tieneFachada at construction. All three start false, and a
     * value later written into dolares is not copied.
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

    fun getFecha_entrega(): Date? {
        return fecha_entrega
    }

    /**
     * Unlike the other getters this one is non-null, and it reads false when the field is never
     * filled.
     */
    fun getEsconderUbicacionNivelCotizador(): Boolean {
        return esconderUbicacionNivelCotizador
    }

    fun getConfigVistaNivel(): ConfiguracionVistaNivel?{
        return  configVistaNivel
    }

    fun getImagenCotizacion(): ImagenRef?{
        return imagenCotizacion
    }

    fun getConfigVNA(): ConfiguracionVNA?{
        return  configVNA
    }

    fun getImagenFooter(): ImagenRef?{
        return imagenFooter
    }

    fun getUbicacion(): Ubicacion? {
        return ubicacion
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

    fun getConfiguracion(): ConfiguracionDesarrollo? {
        return configuracion
    }

    fun getPrototipos(): Map<String, Prototipo>? {
        return prototipos
    }

    fun getVideos():Map<String, GaleriaVideos>?{
        return videos
    }

    fun getConfiguracionesDisponibles(): ConfiguracionesDisponibles? {
        return configuracionesDisponibles
    }

    fun getAsesores():Map<String, Asesor>? {
        return asesores
    }

    fun getColores(): Map<String, Map<String, String>>? {
        return colores
    }

    fun getColoresStatus(): Map<String,ColorStatus>? {
        return coloresStatus
    }

    fun getPresentacion(): Presentacion?{
        return presentacion
    }

    fun getConfiguracionesCotizador(): ConfigCotizador? {
        return configuracionesCotizador
    }

    fun getAmenidadesMRE():AmenidadesMRE?{
        return amenidadesMRE
    }

    fun getAmenidades(): Amenidades? {
        return amenidades
    }

    fun getOpcionales():Map<String, Opcionales>?{
        return opcionales
    }

    fun getEsquemasPago(): Map<String, EsquemasResumen>? {
        return esquemasPago
    }

    fun getImagenesCotizacion():ImagenCotizacion?{
        return imagenesCotizacion
    }

    fun getClusters(): Map<String, ClusterResumen>?{
        return  clusters
    }


}
