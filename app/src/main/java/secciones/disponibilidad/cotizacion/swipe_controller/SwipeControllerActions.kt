package secciones.disponibilidad.cotizacion.swipe_controller

/** Lo que hace el botón que SwipeController descubre al deslizar un renglón. */
abstract class SwipeControllerActions {
    open fun onRightClicked(position: Int) {}
}
