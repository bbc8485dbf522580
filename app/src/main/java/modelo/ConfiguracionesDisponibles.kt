/*
 * Serializable feature flags; permiteM2YFt is nullable and starts null.
 */
package modelo

import java.io.Serializable

class ConfiguracionesDisponibles : Serializable {
    var permiteCambiarIdiomaCotizador: Boolean = false
        private set
    var permiteM2YFt: Boolean? = null
        private set
}
