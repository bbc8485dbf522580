/*
 * Sorts map entries in ascending order by the orden of their EsquemasResumen values.
 */
package secciones.disponibilidad

import modelo.EsquemasResumen

class EsquemasResumenOrdenComparator<T> : Comparator<T> {
    override fun compare (a: T, b: T): Int{
        val itemA = (a as Map.Entry<*, EsquemasResumen>).value
        val itemB = (b as Map.Entry<*, EsquemasResumen>).value
        // Equal orden values compare as zero, so the sort decides their order.
        return compareValues(itemA.orden, itemB.orden)
    }
}
