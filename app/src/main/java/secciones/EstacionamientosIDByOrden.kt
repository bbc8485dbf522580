package secciones

import modelo.ClusterResumen

// Orders map entries by the orden of their ClusterResumen value
class EstacionamientosIDByOrden<T> : Comparator<T> {


    /**
     * T must be a map entry with a ClusterResumen value, or the cast throws.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as MutableMap.MutableEntry<*, ClusterResumen>).value.orden,
            (o2 as MutableMap.MutableEntry<*, ClusterResumen>).value.orden
        )
    }
}
