/*
 * Compares with the wrapped comparator first, and only when that returns zero falls back to
 * comparing GaleriaVideosArr items by orden.
 */
package secciones

import modelo.GaleriaVideosArr

class VideoGridIDThenByComparator<T>(private val comparator: Comparator<T>) : Comparator<T>
{
    override fun compare(o1: T, o2: T): Int {
        val resultado = comparator.compare(o1, o2)
        return if (resultado == 0) {
            compareValues((o1 as GaleriaVideosArr).orden , (o2 as GaleriaVideosArr).orden)
        }
        else resultado
    }
}
