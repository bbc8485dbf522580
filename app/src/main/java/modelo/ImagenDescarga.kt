package modelo

/** Media document: path is the file's path in Storage. */
class ImagenDescarga {
    var path: String = ""
    var nombre: String? = null
    var idDesarrollo: String? = null
    var activo: Boolean = false
    var firma: String? = null
    var eliminado: Boolean = false
}
