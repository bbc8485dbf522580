/*
 * Sorts map entries in ascending order by the orden of their DesarrolloResumen values.
 */
package secciones.disponibilidad

import modelo.DesarrolloResumen

class DesarrolloResumenOrdenComparator<T> : Comparator<T> {
    override fun compare (a: T, b: T): Int{
        // An element that is not a Map.Entry throws ClassCastException here.
        val itemA = (a as Map.Entry<*, DesarrolloResumen>).value
        val itemB = (b as Map.Entry<*, DesarrolloResumen>).value
        return compareValues(itemA.orden, itemB.orden)
    }
}
