/*
 * Sorts Prototipo values ascending by orden; equal orden values compare as zero.
 */
package secciones.disponibilidad

import kotlin.comparisons.compareValues

import modelo.Prototipo

class ComparadorOrdenPrototipo : Comparator<Prototipo> {
    override fun compare(o1: Prototipo, o2: Prototipo): Int =
        compareValues(o1.orden, o2.orden)
}
