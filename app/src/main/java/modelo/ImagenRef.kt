package modelo

import java.io.Serializable

/** Reference to a stored file: idMedia is the id of its Media document and of its MediaBD row. */
class ImagenRef : Serializable {
    var idMedia: String? = null
}
