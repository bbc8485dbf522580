/*
 * An advisor's contact data. Every field starts null, and the class is Serializable.
 */
package modelo

import java.io.Serializable

class Asesor : Serializable {
    var id: String? = null
    var nombre: String? = null
    var email: String? = null
    var celular: String? = null
    var callcenter: String? = null
}
