/*
 * Holds two nullable image references, imagenLogo and fondoHome; not Serializable.
 */
package modelo

class ImagenCorporativo {
    var imagenLogo: ImagenRef? = null
    var fondoHome: ImagenRef? = null
}
