/*
 * Drawer row text and activo flag; AdapterMenuOpciones greys inactive rows.
 */
package modelo

class Menu(var texto: String = "", var activo: Boolean = false)
