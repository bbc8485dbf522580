package modelo

import java.io.Serializable

/** A floor of a tower: tipoMapeo names its NivelTipoMapeo; vistas by "arriba", "abajo", ... */
class Nivel : Serializable {
    var tipoMapeo: String? = null
    var vistas: Map<String, Vista>? = null
}
