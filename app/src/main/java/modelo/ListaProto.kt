package modelo

/** The prototypes of one tower, under its name. */
class ListaProto {
    var nombre: String? = null
    var prototipo: MutableList<Prototipo> = ArrayList()
}
