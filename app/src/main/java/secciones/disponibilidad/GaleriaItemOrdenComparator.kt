/*
 * Sorts map entries in ascending order by the orden of their GaleriaItem values.
 */
package secciones.disponibilidad

import modelo.GaleriaItem

class GaleriaItemOrdenComparator<T> : Comparator<T> {
    override fun compare (a: T, b: T): Int{
        val itemA = (a as Map.Entry<*, GaleriaItem>).value
        val itemB = (b as Map.Entry<*, GaleriaItem>).value
        // compareValues puts a null orden first.
        return compareValues(itemA.orden, itemB.orden)
    }
}
