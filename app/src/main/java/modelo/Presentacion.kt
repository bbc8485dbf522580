/*
 * Serializable presentation settings: descripcion, a background Color, a Boton, four image
 * references and a precioMasBajoDisponible map with nullable values.
 */
package modelo

import java.io.Serializable

class Presentacion : Serializable {
    var descripcion: String = ""
    var colorFondo: Color? = null
    var boton: Boton? = null
    var fondo: ImagenRef? = null
    var logo: ImagenRef? = null
    var brochure: ImagenRef? = null
    var presentacion: ImagenRef? = null
    var precioMasBajoDisponible: Map<String, Double?>? = null
}

/**
 * Boton groups three nullable Color values.
 */
class Boton : Serializable {
    var colorLetra: Color? = null
    var colorBoton: Color? = null
    var colorDosBoton: Color? = null
}
