/*
 * Sorts NivelAdicionalDetalle objects themselves, not map entries, ascending by orden; equal orden
 * values give zero.
 */
package secciones.estacuinamiento.cotizacion_est

import modelo.NivelAdicionalDetalle

class ComparadorNivelAdicionalDetalle<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entry1 = o1 as NivelAdicionalDetalle
        val entry2 = o2 as NivelAdicionalDetalle
        return compareValues(entry1.orden, entry2.orden)
    }
}
