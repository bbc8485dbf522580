package modelo

import java.io.File

/** One line of a unit's specifications; icon is its key in the corporativo's prototipo icons. */
class InfoDpto(var icon: String = "", var texto: String = "") {
    @Transient
    var fileIcon: File? = null
    var colorIcon: String? = null
}
