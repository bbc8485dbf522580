package secciones.disponibilidad

import kotlin.comparisons.compareValues

import modelo.CategoriaPrototipo

/**
 * Comparador para [CategoriaPrototipo] que funciona de forma similar a [Comparator.thenComparing]:
 * compara primero con [primerComparador] y, sólo si éste no decide,
 * ordena por el orden de la categoría.
 */
class ComparadorDespuesOrdenCategoria(
    private val primerComparador: Comparator<CategoriaPrototipo>,
) : Comparator<CategoriaPrototipo> {
    override fun compare(o1: CategoriaPrototipo, o2: CategoriaPrototipo): Int {
        val resultado = primerComparador.compare(o1, o2)
        // Only a zero from primerComparador lets orden decide; its sign passes through unchanged.
        if (resultado != 0) {
            return resultado
        }
        // Equal orden also returns 0, leaving the pair's relative position to the sorting routine.
        return compareValues(o1.orden, o2.orden)
    }
}
