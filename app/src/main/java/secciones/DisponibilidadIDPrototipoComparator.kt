/*
 * Sorts Prototipo objects in ascending order by orden; other element types fail the cast.
 */
package secciones

import modelo.Prototipo

class DisponibilidadIDPrototipoComparator<T> : Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Prototipo).orden, (b as Prototipo).orden)
    }
}
