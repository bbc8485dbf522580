/*
 * Holds one Int, orden, which starts at 0; not Serializable.
 */
package modelo

class GaleriaVideosArr {
    var orden: Int = 0
}
