/*
 * Callback carrying an index for map view events in the parking section.
 */
package secciones.estacuinamiento

interface VistaMapaEventEstacionamiento {
    fun vistaMapaEventEstacionamiento(index: Int)
}
