/*
 * Orders GaleriaVideosArr items by ascending orden, using compareValues.
 */
package secciones

import modelo.GaleriaVideosArr

class VideoGridIDComparator<T> : Comparator<T>
{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as GaleriaVideosArr).orden , (o2 as GaleriaVideosArr).orden)
    }
}
