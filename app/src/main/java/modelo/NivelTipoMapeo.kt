package modelo

import java.io.Serializable

/** A floor plan shared by floors: mapeos gives coordinates by unit. */
class NivelTipoMapeo : Serializable {
    var imagenRef: ImagenRef? = null
    var mapeos: Map<String, String>? = null
}
