package remoto

/** Direcciones del servicio de correo del corporativo (configEmailServices). */
object Servicios {
    var urlRoot: String? = null
    var urlPDFs: String? = null
}
