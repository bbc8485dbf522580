package modelo

/** A unit's outline as drawn, with its status (key of the status colours) and level. */
class Mapping(
    var coordenadas: String = "",
    var idUnidad: String = "",
    var status: String = "",
    var idNivel: String? = null
)
