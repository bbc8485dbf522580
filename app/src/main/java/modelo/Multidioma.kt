/*
 * Wraps one text value, empty by default, as a Serializable model.
 */
package modelo

import java.io.Serializable

class Multidioma : Serializable {
    val texto: String = ""
}
