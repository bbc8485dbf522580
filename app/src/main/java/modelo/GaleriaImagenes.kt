package modelo

/** An image of a gallery as the pagers show it. */
class GaleriaImagenes(item: GaleriaItem = GaleriaItem()) {
    var titulo: String? = item.titulo
    var categoria: String? = item.categoria
    var orden: Int = item.orden
    var imagenRef: ImagenRef? = item.imagenRef
}
