package modelo

import java.io.Serializable

/** An entry of a development's menu; storyboardID names the section fragment. */
class MenuItem : Serializable {
    var activo: Boolean = false
    var storyboardID: String? = null
    var icono: String? = null
    var titulo: String? = null
    var posicion: Int = 0
    var galeriaKey: String? = null
}
