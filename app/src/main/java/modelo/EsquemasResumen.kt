/*
 * A payment scheme's percentages and price range, tied to a development, cluster or level by id.
 */
package modelo

import java.io.Serializable

/** A payment scheme: percentages of descuento, enganche, diferido and escrituracion. */
class EsquemasResumen(
    var descuento: Double = 0.0,
    var diferido: Double = 0.0,
    var enganche: Double = 0.0,
    var escrituracion: Double = 0.0,
    var lineaSuperior: Boolean = false
) : Serializable {
    /**
     * Status and position in the list of schemes; both flags start false and orden starts at 0.
     */
    var activo: Boolean = false
    var eliminado: Boolean = false
    var orden: Int = 0
    var tipo: String? = null
    var idDesarrollo: String? = null
    var idCluster: String? = null
    var idNivel: String? = null
    var precioDesde: Double = 0.0
    var precioHasta: Double = 0.0
}
