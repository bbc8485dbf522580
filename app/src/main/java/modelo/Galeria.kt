/*
 * Serializable holder of a nullable map of GaleriaItem entries by key.
 */
package modelo

import java.io.Serializable

class Galeria : Serializable {
    var items: Map<String, GaleriaItem>? = null
}
