/*
 * Sorts map entries in ascending order by the orden of their Prototipo values.
 */
package secciones

import modelo.Prototipo

class DisponibilidadIDFachadaPrototipoComparator<T> : Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        // The keys are never read, so entries with equal orden compare as 0.
        return compareValues((a as Map.Entry<String?, Prototipo>).value.orden, (b as Map.Entry<String?, Prototipo>).value.orden)
    }
}
