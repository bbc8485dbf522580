/*
 * Abstract contract: subclasses supply id, nombre, activo, eliminado, orden and status.
 */
package modelo

abstract class Unidad {
    abstract var id: String
    abstract var nombre: String
    abstract var activo: Boolean
    abstract var eliminado: Boolean
    abstract var orden: Int
    abstract var status: String
}
