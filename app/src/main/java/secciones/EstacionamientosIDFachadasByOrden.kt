/*
 * Sorts map entries ascending by the orden of their Fachada values, and elements that are not
 * entries fail the cast.
 */
package secciones

import modelo.Fachada

class EstacionamientosIDFachadasByOrden<T>() : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as MutableMap.MutableEntry<*, Fachada>).value.orden,
            (o2 as MutableMap.MutableEntry<*, Fachada>).value.orden
        )
    }
}
