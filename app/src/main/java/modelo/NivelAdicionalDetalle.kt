/*
 * Mutable detail of one additional level, adding unit and mapping maps to its flags, order and
 * image.
 */
package modelo

import java.io.Serializable

class NivelAdicionalDetalle : Serializable {
    val id: String = ""
    val nombre: String = ""
    var activo: Boolean = false
    var eliminado: Boolean = false
    var orden: Int = 0
    var imagenRef: ImagenRef? = null
    var unidadesAdicionales_idx: Map<String, Adicionales>? = null
    var mapeos: Map<String, Mapeo>? = null
}
