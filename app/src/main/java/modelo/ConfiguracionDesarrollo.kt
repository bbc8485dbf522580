/*
 * A development-level option; it is null when the option is not configured.
 */
package modelo

import java.io.Serializable

class ConfiguracionDesarrollo : Serializable {
    var compararMultiplesUnidades: Boolean? = null
}
