/*
 * Serializable place: optional GeoPoint coordinates, thumbnail reference, direccion and nombre,
 * all defaulting to null.
 */
package modelo

import com.google.firebase.firestore.GeoPoint
import java.io.Serializable

class Lugar(
    var coordenadas: GeoPoint? = null,
    var miniatura: ImagenRef? = null,
    var direccion: String? = null,
    var nombre: String? = null
) : Serializable
