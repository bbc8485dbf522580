/*
 * Wraps the previous comparator and breaks its ties by Prototipo orden, ascending.
 */
package secciones

import modelo.Prototipo

class DisponibilidadIDPrototipoThenComparator<T>(private val previous: Comparator<T>): Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        // Whatever previous decides comes first, so orden only orders elements it ranks as equal.
        val result: Int = previous.compare(a, b)
        return if (result != 0) {
            result
        } else {
            // For example, if previous returns 0, orden 2 against 5 gives a negative result.
            compareValues((a as Prototipo).orden, (b as Prototipo).orden)
        }
    }
}
