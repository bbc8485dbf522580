/*
 * Orders DesarrolloResumen map entries by ascending orden, null first; other element types fail
 * the cast.
 */
package elvovo

import java.util.Comparator

import modelo.DesarrolloResumen

class FuncionesPortadasOrdenComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Map.Entry<String, DesarrolloResumen>).value.orden, (b as Map.Entry<String, DesarrolloResumen>).value.orden)
    }
}
