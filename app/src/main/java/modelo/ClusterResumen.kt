package modelo

import java.io.Serializable

/** A tower (cluster) as listed in its development. */
class ClusterResumen : Serializable {
    var id: String = ""
    var nombre: String = ""
    var orden: Int = 0
    var enApp: Boolean = false
    var eliminado: Boolean = false
    var numeroFachadas: Int = 0
}
