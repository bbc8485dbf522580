package modelo

/** A menu entry as the drawer shows it, with the icon file name and colour from the assets. */
class MenuItem23(item: MenuItem = MenuItem()) {
    var storyboardID: String = item.storyboardID ?: ""
    var icono: String? = item.icono
    var titulo: String? = item.titulo
    var posicion: Int = item.posicion
    var galeriaKey: String? = item.galeriaKey
    var nombreIcon: String = ""
    var colorIcon: String? = null
    var seleccionado: Boolean? = null
}
