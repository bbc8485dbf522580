/*
 * Serializable location: nombre, direccion, GeoPoint coordinates, logo and croquis references, and
 * Categoria entries by key.
 */
package modelo

import com.google.firebase.firestore.GeoPoint
import java.io.Serializable

class Ubicacion : Serializable {
    var nombre: String? = null
    var direccion: String? = null
    var coordenadas: GeoPoint? = null
    var logo: ImagenRef? = null
    var croquis: ImagenRef? = null
    var categorias: Map<String, Categoria>? = null
}
