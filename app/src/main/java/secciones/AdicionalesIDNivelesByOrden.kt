/*
 * Sorts NivelAdicionalDetalle items ascending by orden.
 */
package secciones

import modelo.NivelAdicionalDetalle

class AdicionalesIDNivelesByOrden<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        // Any other element type throws ClassCastException.
        return compareValues((o1 as NivelAdicionalDetalle).orden,(o2 as NivelAdicionalDetalle).orden)
    }

}
