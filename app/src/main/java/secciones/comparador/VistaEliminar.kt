package secciones.comparador

/** Botón eliminar de la unidad en la posición index del comparador. */
interface VistaEliminar {
    fun vistaEliminar(index: Int)
}
