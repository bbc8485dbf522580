/*
 * Sorts CategoriaPrototipo values ascending by orden alone, so equal orden values compare as zero.
 */
package secciones.disponibilidad

import kotlin.comparisons.compareValues

import modelo.CategoriaPrototipo

class ComparadorOrdenCategoria : Comparator<CategoriaPrototipo> {
    override fun compare(o1: CategoriaPrototipo, o2: CategoriaPrototipo): Int =
        compareValues(o1.orden, o2.orden)
}
