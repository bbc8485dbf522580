package remoto

/** The mail web service's answer. */
class Respuesta(val msg: String? = null, val status: String? = null)
