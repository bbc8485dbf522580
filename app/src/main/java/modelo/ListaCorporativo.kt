/*
 * Pairs a nombre with a seleccionado flag, defaulting to empty and false.
 */
package modelo

class ListaCorporativo(var nombre: String = "", var seleccionado: Boolean = false)
