package secciones.disponibilidad

import kotlin.comparisons.compareValues

import modelo.Prototipo

/**
 * Comparador para [Prototipo] que funciona de forma similar a [Comparator.thenComparing]:
 * compara primero con [primerComparador] y, sólo si éste no decide,
 * ordena por el orden del prototipo.
 */
class ComparadorDespuesOrdenPrototipo(
    private val primerComparador: Comparator<Prototipo>,
) : Comparator<Prototipo> {
    override fun compare(o1: Prototipo, o2: Prototipo): Int {
        val resultado = primerComparador.compare(o1, o2)
        // Any nonzero result from primerComparador decides; orden only breaks its ties.
        if (resultado != 0) {
            return resultado
        }
        // Example: a first-comparator tie with orden 2 versus 5 returns negative.
        return compareValues(o1.orden, o2.orden)
    }
}
