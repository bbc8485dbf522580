/*
 * Quotation settings whose text maps are String-keyed Multidioma values; the maps start null.
 */
package modelo

import java.io.Serializable

class ConfigCotizador : Serializable {
    var piePagina: Map<String, Multidioma>? = null
        private set
    var textoEntrega: Map<String, Multidioma>? = null
        private set
    /**
     * A val, so it stays false from Kotlin code.
     */
    val enviarCotizacionBD: Boolean? = false
    var diasVigencia: Int? = null
        private set
}
