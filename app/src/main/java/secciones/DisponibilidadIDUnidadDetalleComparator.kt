/*
 * Sorts map entries in ascending order by the orden of their UnidadDetalle values.
 */
package secciones

import modelo.UnidadDetalle

class DisponibilidadIDUnidadDetalleComparator<T> : Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        // Keys play no part, and equal orden values give 0.
        return compareValues((a as Map.Entry<String?, UnidadDetalle>).value.orden, (b as Map.Entry<String?, UnidadDetalle>).value.orden)
    }
}
