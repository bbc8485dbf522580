/*
 * Sorts map entries in ascending order by the orden of their GaleriaItem values.
 */
package secciones

import modelo.GaleriaItem

class DisponibilidadIDGaleriaItemComparator<T> : Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        // Each element is cast to Map.Entry, so other types fail at runtime.
        return compareValues((a as Map.Entry<String?, GaleriaItem>).value.orden, (b as Map.Entry<String?, GaleriaItem>).value.orden)
    }
}
