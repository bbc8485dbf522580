package modelo

import java.io.Serializable

/**
 * Same fields as NivelAdicionalResumen plus the unit and mapping maps. Those two maps stay null
 * rather than empty when absent.
 */
class NivelAdicionalDetalle : Serializable {
    val id: String = ""
    val nombre: String = ""
    private var activo: Boolean = false
    private var eliminado: Boolean = false
    private var orden: Int = 0
    private var imagenRef: ImagenRef? = null
    private var unidadesAdicionales_idx: Map<String, Adicionales>? = null
    private var mapeos: Map<String, Mapeo>? = null

    fun getActivo(): Boolean {
        return activo
    }

    fun getEliminado(): Boolean {
        return eliminado
    }

    fun getOrden(): Int {
        return orden
    }

    fun getImagenRef(): ImagenRef? {
        return imagenRef
    }

    fun getUnidadesAdicionales_idx(): Map<String, Adicionales>? {
        return unidadesAdicionales_idx
    }

    fun getMapeos(): Map<String, Mapeo>? {
        return mapeos
    }
}
