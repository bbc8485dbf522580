/*
 * A prototype category's id and its sort position, orden, which defaults to 0.
 */
package modelo

import java.io.Serializable

class CategoriaPrototipo : Serializable {
    var id: String? = null
    var orden: Int = 0
}
