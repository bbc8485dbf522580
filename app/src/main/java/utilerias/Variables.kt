package utilerias

/** Valores compartidos entre pantallas: orientacion "H" (tableta horizontal) o "V". */
object Variables {
    var orientacion: String? = null
}
