/*
 * Sorts map entries ascending by the orden of their DesarrolloResumen values; keys play no part in
 * the order.
 */
package secciones.estacuinamiento.cotizacion_est

import modelo.DesarrolloResumen

class ComparadorDesarrolloResumen<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entry1 = o1 as Map.Entry<*, DesarrolloResumen>
        val entry2 = o2 as Map.Entry<*, DesarrolloResumen>
        return compareValues(entry1.value.orden, entry2.value.orden)
    }
}
