/*
 * Orders String-keyed map entries by the orden of each EsquemasResumen value, lowest first.
 */
package secciones.disponibilidad.cotizacion2

import modelo.EsquemasResumen
import java.util.Comparator

class EsquemasComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // Each argument is cast to a map entry, so any other type throws ClassCastException.
        return compareValues(
            (p0 as MutableMap.MutableEntry<String, EsquemasResumen>).value.orden,
            (p1 as MutableMap.MutableEntry<String, EsquemasResumen>).value.orden
        )
    }
}
