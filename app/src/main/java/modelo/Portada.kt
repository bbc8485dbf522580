package modelo

/** One page of the home cover: up to three developments side by side. */
class Portada {
    var id1: String = ""
    var id2: String = ""
    var id3: String = ""
    var nombre: String? = null
    var nombre2: String? = null
    var nombre3: String? = null
    var portada1: String? = null
    var portada2: String? = null
    var portada3: String? = null
    var logo1: ImagenRef? = null
    var logo2: ImagenRef? = null
    var logo3: ImagenRef? = null
}
