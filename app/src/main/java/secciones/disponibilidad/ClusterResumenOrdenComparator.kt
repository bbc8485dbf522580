/*
 * Sorts map entries in ascending order by the orden of their ClusterResumen values.
 */
package secciones.disponibilidad

import modelo.ClusterResumen

class ClusterResumenOrdenComparator<T> : Comparator<T> {
    override fun compare (a: T, b: T): Int{
        val itemA = (a as Map.Entry<*, ClusterResumen>).value
        val itemB = (b as Map.Entry<*, ClusterResumen>).value

        // compareValues puts a null orden before any non-null one.
        return compareValues(itemA.orden, itemB.orden)
    }
}
