/*
 * Firestore maps each Leads document onto this; LeadsListado copies the document id into id and
 * matches vendedor against the user's email.
 */
package modelo

import java.io.Serializable

class Leads : Serializable {
    var id: String = ""
    var nombre: String? = null
    var apellidos: String? = null
    var email: String? = null
    var telefono: String? = null
    var celular: String? = null
    var nota: String? = null
    var medioContacto: String? = null
    var desarrollo: String? = null
    var vendedor: String = ""
}
