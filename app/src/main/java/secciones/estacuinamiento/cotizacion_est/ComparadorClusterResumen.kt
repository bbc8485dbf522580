/*
 * Sorts map entries ascending by the orden of their ClusterResumen values, ignoring keys; equal
 * orden values compare as zero.
 */
package secciones.estacuinamiento.cotizacion_est

import modelo.ClusterResumen

class ComparadorClusterResumen<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entry1 = o1 as Map.Entry<*, ClusterResumen>
        val entry2 = o2 as Map.Entry<*, ClusterResumen>
        return compareValues(entry1.value.orden, entry2.value.orden)
    }
}
