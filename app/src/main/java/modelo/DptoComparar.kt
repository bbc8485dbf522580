package modelo

/** A unit saved for the comparator. */
class DptoComparar {
    var id: String = ""
    var nombre: String = ""
}
