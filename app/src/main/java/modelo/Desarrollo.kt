package modelo

import java.io.Serializable

/** What the development lists show; DesarrolloResumen is the kind stored in Corporativo. */
open class Desarrollo : Serializable {
    var nombreCorto: String? = null
}
