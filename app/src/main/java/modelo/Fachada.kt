package modelo

import java.io.Serializable

/** A facade (or a parking level) of a tower: its image and the units mapped on it. */
class Fachada : Serializable {
    var nombre: String? = null
    var orden: Int = 0
    var activo: Boolean = false
    var imagenRef: ImagenRef? = null
    var mapeos: Map<String, Mapeo>? = null
    var coordenadasOffsetX: Double? = null
    var coordenadasOffsetY: Double? = null
}
