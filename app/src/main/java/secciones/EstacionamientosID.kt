package secciones

import modelo.DesarrolloDetalle

/** Sección de estacionamientos: por ahora solo el detalle estático que lee CotizadorEstacionamiento. */
class EstacionamientosID {
    companion object {
        var desarrolloDetalleEstatico: DesarrolloDetalle? = null
    }
}
