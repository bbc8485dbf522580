/*
 * Holds one add-on item's IDs, name, size, price and state as a Serializable object. Other Kotlin
 * code can read these properties but cannot assign them.
 */
package modelo

import java.io.Serializable

class Adicionales : Serializable {
    val id: String = ""
    val idCluster: String = ""
    val idDesarrollo: String = ""
    val idNivel: String = ""
    val idPrototipo: String = ""
    val nombre: String = ""
    val status: String = ""
    val tipo: String = ""
    var activo = false
        private set
    /**
     * Both dimensions start at 0.0, so a size that was never set reads as zero, not null.
     */
    var dimensionAncho = 0.0
        private set
    var dimensionLargo = 0.0
        private set
    /**
     * divisa, idCRM and idUnidadRelacionada are nullable and start null, unlike the String vals
     * above, which start empty.
     */
    var divisa: String? = null
        private set
    var eliminado = false
        private set
    var idCRM: String? = null
        private set
    var idUnidadRelacionada: String? = null
        private set
    var orden = 0
        private set
    var precio = 0.0
        private set
}
