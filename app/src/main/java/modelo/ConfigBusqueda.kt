/*
 * Search ranges for area and price, all defaulting to 0.0; recamaras and status are optional.
 */
package modelo

class ConfigBusqueda {
    var areaTotalMaxima: Double = 0.0
    var areaTotalMinima: Double = 0.0
    var precioMaximo: Double = 0.0
    var precioMinimo: Double = 0.0
    var recamaras: Int? = null
    var status: Int? = null
}
