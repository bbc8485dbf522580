/*
 * Holds an additional prototype. Every field except imagenes is private and exposed through a get
 * method, so other code can read the values but not reassign them. Defaults are null, false or
 * zero, and the nullable getters return null when nothing was stored.
 */
package modelo

import java.io.Serializable

class PrototipoAdicionales : Serializable {
    private var id: String? = null
    private var idDesarrollo: String? = null
    /**
     * Declared as a nullable val defaulting to false, so getEliminado returns Boolean? and callers
     * comparing it have to handle null.
     */
    private val eliminado: Boolean? = false
    private var activo: Boolean = false
    private var orden: Int = 0
    private var tipo: String? = null
    private var nombre: String? = null
    private var nombreComercial: String? = null
    private var metrajes: Metrajes? =null
    var imagenes: ImagenRef? = null
    private var clusters: Map<String, Boolean>? = null
    private var configuracionesCotizador: Map<String, String>? = null

    fun getActivo(): Boolean {
        return activo
    }

    fun getId() : String? {
        return id
    }

    fun getIdDesarrollo() : String? {
        return idDesarrollo
    }

    fun getNombre() : String? {
        return nombre
    }

    fun getNombreComercial(): String? {
        return nombreComercial
    }

    fun getEliminado(): Boolean?{
        return eliminado
    }

    fun getTipo() : String? {
        return tipo
    }

    fun getOrden(): Int {
        return orden
    }

    fun getMetrajes(): Metrajes? {
        return metrajes
    }

    fun getClusters(): Map<String, Boolean>? {
        return  clusters
    }

    fun getConfiguracionesCotizador(): Map<String, String>? {
        return  configuracionesCotizador
    }
}
