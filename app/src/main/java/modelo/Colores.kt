/*
 * The background colour setting; it is null when unset.
 */
package modelo

class Colores {
    var colorFondo: Color? = null
}
