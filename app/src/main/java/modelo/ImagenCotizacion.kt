/*
 * Serializable pair of nullable image references: imagenPortada and imagenEdificio.
 */
package modelo

import java.io.Serializable

class ImagenCotizacion : Serializable {
    var imagenPortada: ImagenRef? = null
    var imagenEdificio: ImagenRef? = null
}
