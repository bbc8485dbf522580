/*
 * Sorts map entries in ascending order by the orden of their UnidadDetalle values.
 */
package secciones.disponibilidad

import modelo.UnidadDetalle

class UnidadDetalleOrdenComparator<T> : Comparator<T> {
    override fun compare (a: T, b: T): Int{
        // Keys are ignored, so only each entry's value decides the order.
        val itemA = (a as Map.Entry<*, UnidadDetalle>).value
        val itemB = (b as Map.Entry<*, UnidadDetalle>).value
        return compareValues(itemA.orden, itemB.orden)
    }
}
