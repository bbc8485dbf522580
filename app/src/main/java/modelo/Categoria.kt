package modelo

import java.io.Serializable

/** A category of places near a development (schools, shops, ...). */
class Categoria(var nombre: String? = null, var lugares: Map<String, Lugar>? = null) : Serializable
