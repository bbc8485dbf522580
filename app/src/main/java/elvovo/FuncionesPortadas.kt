/*
 * Builds the carousel's Portada pages from the development summaries: it sorts the entries and
 * then fills one page per three developments.
 */
package elvovo

import modelo.DesarrolloResumen
import modelo.Portada

class FuncionesPortadas {

    /** The developments in their orden, three a page of the carousel. */
    fun getPortadas(desarrollos: MutableMap<String, DesarrolloResumen>): ArrayList<Portada> {
        val portadas = ArrayList<Portada>()
        // The order comes entirely from FuncionesPortadasOrdenComparator; the map keys do not end
        // up in any page.
        val ordenados = desarrollos.entries.sortedWith(FuncionesPortadasOrdenComparator<Map.Entry<String, DesarrolloResumen>>())
        // chunked(3) leaves a short last page, so 7 developments give pages of 3, 3 and 1, and the
        // unfilled slots stay unset. An empty map gives no pages.
        for (pagina in ordenados.map { it.value }.chunked(3)) {
            val portada = Portada()
            pagina[0].let { portada.id1 = it.id; portada.nombre = it.nombreCorto; portada.portada1 = it.imagenPortada?.idMedia; portada.logo1 = it.imagenLogo }
            pagina.getOrNull(1)?.let { portada.id2 = it.id; portada.nombre2 = it.nombreCorto; portada.portada2 = it.imagenPortada?.idMedia; portada.logo2 = it.imagenLogo }
            pagina.getOrNull(2)?.let { portada.id3 = it.id; portada.nombre3 = it.nombreCorto; portada.portada3 = it.imagenPortada?.idMedia; portada.logo3 = it.imagenLogo }
            portadas.add(portada)
        }
        return portadas
    }
}
