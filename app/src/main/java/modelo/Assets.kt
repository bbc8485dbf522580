package modelo

/** The corporativo's icon package: paquete is the Media of the package, menu/prototipo its icons. */
class Assets {
    var paquete: Paquete? = null
    var menu: Map<String, Icono>? = null
    var prototipo: Map<String, Icono>? = null
}

class Paquete {
    var idMedia: String = ""
}

/** icono is the file name inside the package. */
class Icono {
    var nombre: String? = null
    var icono: String = ""
    var color: Color? = null
}
