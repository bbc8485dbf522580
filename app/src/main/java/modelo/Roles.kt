package modelo

/** desarrollos: the ids of the developments the role may see. */
class Roles {
    var nombre: String? = null
    var desarrollos: Map<String, Boolean>? = null
}
