/*
 * A gallery category's name and whether it is selected; the defaults are "" and false.
 */
package modelo

class CategoriaGaleria(var nombre: String = "", var seleccionado: Boolean = false)
