/*
 * Serializable display settings for one status: a color, an availability label and visibility
 * flags.
 */
package modelo

import java.io.Serializable

class ColorStatus : Serializable {
    var color: Color? = null
    var disponibilidad: String = ""
    var esCotizable: Boolean = true
    var opcionalesActivados: Boolean? = false
    var esPrecioVisible: Boolean = true
}
