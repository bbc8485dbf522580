/*
 * Sorts map entries ascending by the orden of their Fachada values, ignoring keys.
 */
package secciones.estacuinamiento.cotizacion_est

import modelo.Fachada

class ComparadorFachada<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entry1 = o1 as Map.Entry<*, Fachada>
        val entry2 = o2 as Map.Entry<*, Fachada>
        return compareValues(entry1.value.orden, entry2.value.orden)
    }
}
