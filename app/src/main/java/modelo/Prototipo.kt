/*
 * Serializable model of one prototype, with its price, features, areas, images, and String-keyed
 * Boolean maps for variants and clusters.
 */
package modelo

import java.io.Serializable

class Prototipo : Serializable {
    val id: String = ""
    var idCategoria: String?  = null
    var nombre: String = ""
    var nombreComercial: String? = null
    var nombreCluster: String = ""
    var activo: Boolean = false
    var precio: Double = 0.0
    var caracteristicas: Caracteristicas? =null
    var metrajes: Metrajes? =null
    var imagenRef: ImagenRef? = null
    var imagenes: Galeria? = null
    var variantes: Map<String, Boolean>? = null
    var clusters: Map<String, Boolean>? = null
    /**
     * ordenCluster and orden are separate sort values, and both default to 0.
     */
    var ordenCluster:Int = 0
    var orden: Int = 0
}
