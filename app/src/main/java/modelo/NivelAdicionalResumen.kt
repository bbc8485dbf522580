/*
 * Summarizes one additional level. Its flags, order and image are private and reachable only
 * through get methods. Defaults are false, zero and null.
 */
package modelo

import java.io.Serializable

class NivelAdicionalResumen : Serializable {
    val id: String = ""
    val nombre: String = ""
    private var activo: Boolean = false
    private var eliminado: Boolean = false
    private var orden: Int = 0
    private var imagenRef: ImagenRef? = null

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
}
