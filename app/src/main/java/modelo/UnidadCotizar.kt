package modelo

/** A unit seen in the availability screen, kept for quoting. */
class UnidadCotizar(
    var unidad: UnidadDetalle = UnidadDetalle(),
    var nombreCluster: String = "",
    var nivel: Nivel? = null
)
