/*
 * Sorts map entries in ascending order by the orden of their ClusterResumen values.
 */
package secciones

import modelo.ClusterResumen

class DisponibilidadIDClusterResumenComparator<T> : Comparator<T> {
    @Override
    override fun compare(a: T, b: T): Int {
        // Any element that is not a Map.Entry makes this throw ClassCastException.
        return compareValues((a as Map.Entry<String?, ClusterResumen>).value.orden, (b as Map.Entry<String?, ClusterResumen>).value.orden)
    }
}
