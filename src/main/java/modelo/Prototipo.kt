package modelo

import java.io.Serializable

/**
 * Mixes public vars with private fields behind getters. Callers can assign only the public ones,
 * such as nombre, precio, variantes and ordenCluster.
 */
class Prototipo : Serializable {
    val id: String = ""
    var idCategoria: String?  = null
    var nombre: String = ""
    var nombreComercial: String? = null
    var nombreCluster: String = ""
    private var activo: Boolean = false
    var precio: Double = 0.0
    private var caracteristicas: Caracteristicas? =null
    private var metrajes: Metrajes? =null
    private var imagenRef: ImagenRef? = null
    private var imagenes: Galeria? = null
    var variantes: Map<String, Boolean>? = null
    private var clusters: Map<String, Boolean>? = null
    var ordenCluster:Int = 0
    /**
     * Kept separate from ordenCluster, and both default to 0.
     */
    private var orden: Int = 0

    fun getActivo(): Boolean {
        return activo
    }

    fun getOrden(): Int {
        return orden
    }

    fun getClusters(): Map<String, Boolean>? {
        return clusters
    }

    fun getCaracteristicas(): Caracteristicas? {
        return caracteristicas
    }

    fun getMetrajes(): Metrajes? {
        return metrajes
    }

    fun getImagenRef(): ImagenRef? {
        return imagenRef
    }

    fun getImagenes(): Galeria? {
        return imagenes
    }
}
