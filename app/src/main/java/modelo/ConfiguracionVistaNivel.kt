/*
 * Two switches for the level view, both off by default.
 */
package modelo

import java.io.Serializable

class ConfiguracionVistaNivel : Serializable {
    var mostrarVistaNivel: Boolean = false
    var seleccionarTodosPorNivel: Boolean = false
}
