/*
 * Orders String-keyed map entries by the orden of each UnidadDetalle value, lowest first.
 */
package secciones.disponibilidad.cotizacion2

import modelo.UnidadDetalle
import java.util.Comparator

class UnidadComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // Only orden is compared; the String keys never break ties.
        return compareValues(
            (p0 as MutableMap.MutableEntry<String, UnidadDetalle>).value.orden,
            (p1 as MutableMap.MutableEntry<String, UnidadDetalle>).value.orden
        )
    }
}
