package modelo

open class Unidad {
    open var id: String = ""
    open var nombre: String = ""
    open var activo: Boolean = false
    open var eliminado: Boolean = false
    open var orden: Int = 0
    open var status: String = ""
}
