/*
 * A development's summary as stored for a corporativo. It adds an id, an order, status flags and
 * logo and cover references to Desarrollo.
 */
package modelo

class DesarrolloResumen() : Desarrollo() {
    var id: String = ""
    var nombre: String? = null
    var orden: Int? = null
    var enApp: Boolean = false
    var eliminado: Boolean = false
    var descargado: Boolean = false
    var imagenLogo: ImagenRef? = null
    var imagenPortada: ImagenRef? = null

    /**
     * Copies field by field; both ImagenRef objects are shared with the source, not duplicated.
     */
    constructor(otro: DesarrolloResumen) : this() {
        nombreCorto = otro.nombreCorto
        id = otro.id
        nombre = otro.nombre
        orden = otro.orden
        enApp = otro.enApp
        eliminado = otro.eliminado
        descargado = otro.descargado
        imagenLogo = otro.imagenLogo
        imagenPortada = otro.imagenPortada
    }
}
