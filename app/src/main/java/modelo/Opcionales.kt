/*
 * Serializable holder of a single nullable idPrototipo.
 */
package modelo

import java.io.Serializable

class Opcionales : Serializable {
    var idPrototipo: String? = null
}
