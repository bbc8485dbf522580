/*
 * Sorts map entries ascending by the orden of their EsquemasResumen values; an argument that is
 * not a Map.Entry throws ClassCastException.
 */
package secciones.estacuinamiento.cotizacion_est

import modelo.EsquemasResumen

class ComparadorEsquemasResumen<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entry1 = o1 as Map.Entry<*, EsquemasResumen>
        val entry2 = o2 as Map.Entry<*, EsquemasResumen>
        return compareValues(entry1.value.orden, entry2.value.orden)
    }
}
