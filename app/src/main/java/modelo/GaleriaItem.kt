/*
 * Serializable gallery entry; GaleriaImagenes copies all four fields from it.
 */
package modelo

import java.io.Serializable

class GaleriaItem : Serializable {
    var titulo: String? = null
    var categoria: String? = null
    var orden: Int = 0
    var imagenRef: ImagenRef? = null
}
