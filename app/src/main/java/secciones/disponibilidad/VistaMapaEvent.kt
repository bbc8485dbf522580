package secciones.disponibilidad

/** Recibe el toque de una unidad dibujada en VistaMapaZoom: index es su posición en las coordenadas asignadas. */
interface VistaMapaEvent {
    fun vistaMapaEvent(index: Int)
}
