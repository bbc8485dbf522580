package modelo

import java.io.Serializable

/** A parking space (or other additional unit) of a tower. */
class UnidadEstacionamientoDetalle : Serializable {
    var id: String = ""
    var nombre: String? = null
    var precio: Double = 0.0
    var idNivel: String? = null
    var idPrototipo: String? = null
    var idUnidadRelacionada: String? = null
}
