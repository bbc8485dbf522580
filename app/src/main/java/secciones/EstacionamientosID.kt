package secciones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.DesarrolloDetalle
import modelo.Fachada
import modelo.ImagenRef
import modelo.Mapeo
import modelo.UnidadEstacionamientoDetalle

import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.slides.PaginasNombre
import secciones.estacuinamiento.PagerNivel

import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/**
 * Sección de estacionamientos: la pantalla de AdicionalesID con los niveles de estacionamiento del
 * cluster (nivelesEstacionamientos) y sus cajones (unidadesEstacionamiento). Cotizar abre
 * CotizadorEstacionamiento en su modo de estacionamiento. Con los argumentos de
 * EstacionamientoActivity abre en la torre de la unidad, en el nivel de su primer cajón, y marca sus
 * cajones.
 */
class EstacionamientosID : AdicionalesID() {

    var nivelesEst: List<Map.Entry<String, Fachada>> = listOf()
    var marcados: Array<UnidadEstacionamientoDetalle> = arrayOf()
    var estacionamientoSeleccionado: UnidadEstacionamientoDetalle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        marcados = Gson().fromJson(arguments?.getString("arrEstacionamientos") ?: "[]", Array<UnidadEstacionamientoDetalle>::class.java)
        idsMarcados = marcados.joinToString(",") { it.id }
        selectedIndexCluster = arguments?.getInt("clusterSeleccionado") ?: 0
        val view = super.onCreateView(inflater, container, savedInstanceState)
        btnCotizar.setOnClickListener {
            EstacionamientosID.desarrolloDetalleEstatico = desarrollo
            val intent = intentCotizador(estacionamientoSeleccionado!!.id)
            intent.putExtra("json", Gson().toJson(nivelesEst.map { it.value }))
            intent.putExtra("positionCluster", posicionClusterCotizador())
            startActivity(intent)
        }
        return view
    }

    override fun ordenClusters(): Comparator<Map.Entry<String, ClusterResumen>> = EstacionamientosIDByOrden()

    /** Los niveles vienen en el documento del cluster, por orden. */
    override fun cargarNiveles(indexCluster: Int) {
        FuncionesDisponibilidad().consultaCluster(desarrollo.id, clusters[indexCluster].id, object : MyCallbackClusterDetalle {
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                clusterSeleccionado = clusterDetalle
                nivelesEst = clusterDetalle.nivelesEstacionamientos?.entries?.sortedWith(EstacionamientosIDFachadasByOrden()) ?: listOf()
                if (nivelesEst.isNotEmpty()) {
                    selectedIndexNivel = maxOf(0, nivelesEst.indexOfFirst { it.key == marcados.firstOrNull()?.idNivel })
                    pagerNiv = PagerNivel(selectedIndexNivel, nivelesEst.size - 1, pagerNivelUnidad, imgBackNivelEst, imgNextNivelEst)
                    pagerNiv.actualizaBotonesNivel()
                    pagerNivelUnidad.adapter = object : PaginasNombre<Fachada>(activity!!, ArrayList(nivelesEst.map { it.value }), null, font2) {
                        override fun nombre(item: Fachada) = item.nombre
                    }
                    // Another level is drawn by the page listener
                    pagerNivelUnidad.currentItem = selectedIndexNivel
                    if (selectedIndexNivel == 0) validarImagen(0)
                }
            }
        }, context!!)
    }

    /** A parking level's spaces are the cluster's unidadesEstacionamiento, already loaded with it: nothing to load per level. */
    override fun cargarAdicionales(indexNivel: Int) {}

    override fun imagenRefNivel(position: Int): ImagenRef? = nivelesEst[position].value.imagenRef

    override fun mapeosNivel(position: Int): Map<String, Mapeo>? = nivelesEst[position].value.mapeos

    override fun esUnidadDelNivel(idUnidad: String) = clusterSeleccionado.unidadesEstacionamiento?.get(idUnidad) != null

    override fun vistaMapaEventEstacionamiento(index: Int) {
        infoCajon.visibility = View.VISIBLE
        scrollView?.smoothScrollTo(0, infoCajon.bottom)
        estacionamientoSeleccionado = clusterSeleccionado.unidadesEstacionamiento?.get(arrayCoordenadas[index].idUnidad)
        estacionamientoSeleccionado?.let {
            lblNombre1.text = it.nombre
            lblPrecio.text = Utilerias().obtenerDivisa(null, it.precio, desarrollo.divisa)
            mostrarUnidadRelacionada(it.idUnidadRelacionada)
            Utilerias().colocarImagen(clusterSeleccionado.prototiposEstacionamiento?.get(it.idPrototipo)?.imagenRef, imgProto1, context!!)
        }
    }

    /**
     * Set by the cotizar click handler; CotizadorEstacionamiento reads it in its parking mode.
     */
    companion object {
        var desarrolloDetalleEstatico: DesarrolloDetalle? = null
    }
}
