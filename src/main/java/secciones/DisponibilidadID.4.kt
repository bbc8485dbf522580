package secciones

import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.Fachada
import modelo.ImagenRef
import modelo.Prototipo
import modelo.UnidadDetalle
import modelo.Vista
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.planonivel.PlanoNivel
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

class DisponibilidadID: FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    var fontBold: Typeface? = null
    var fondoCombos: String? = null
    private var clusterSeleccionado = 0
    var fachadaSeleccionada1 = 0
    var  filtroXcategoria = false
    private var prototipoSeleccionado = 0
    lateinit var arrayFachadas: ArrayList<Fachada>
    lateinit var arrayCluster : ArrayList<ClusterResumen>
    private var coordenadasUnidad: String? = null
    private var arriba: Vista? = null
    private var abajo: Vista? = null
    private var izquierda: Vista? = null
    private var derecha: Vista? = null
    private var imagenNivel: ImagenRef? = null
    var unidades: Map<String, UnidadDetalle>? = null
    var numeroFachadas = 0
    private lateinit var pagerCluster: ViewPager
    lateinit var imgBuscar: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackCluster: ImageView
    private lateinit var pagerProto: ViewPager
    lateinit var pagerCl: PagerEstacionamiento
    lateinit var pagerNiv: PagerNivel
    lateinit var pagerProt: PagerPrototipo
    lateinit var imgNextFachada:ImageView
    lateinit var imgBackFachada: ImageView
    lateinit var imgNextProto: ImageView
    lateinit var imgBackProto: ImageView
    private  var arrayProtoCombo: ArrayList<Prototipo> = ArrayList()
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    private var clusterID: String = ""
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>

    private fun mostrarPlanoNivel() {
        val intent = Intent(context, PlanoNivel::class.java)
        // The plan path is only added when an idMedia exists. The other extras may be sent as
        // null.
        if(imagenNivel?.idMedia != null) {
            intent.putExtra("rutaPlanoNivel", imagenNivel!!.idMedia)
        }
        intent.putExtra("coordenadasUnidad",coordenadasUnidad)
        intent.putExtra("arriba",arriba)
        intent.putExtra("abajo",abajo)
        intent.putExtra("izquierda",izquierda)
        intent.putExtra("derecha",derecha)
        startActivity(intent)
    }


    fun actualizar(clusters: Map<String, ClusterResumen>?) {
        if (clusters == null) {
            Log.e("arrayCluster", "arrayCluster es null")
            return
        }
        arrayCluster = ArrayList()
        // Clusters are ordered by posicion. Only those with enApp set are kept, and their
        // numeroFachadas are added to the running total.
        val list: List<Map.Entry<String, ClusterResumen>> = clusters.entries.sortedWith(compareBy { it.value.orden })
        for ((key, value) in list){
            if (!value.enApp) continue
            arrayCluster.add(value)
            numeroFachadas += value.numeroFachadas
        }
        // Throws IndexOutOfBoundsException when no cluster has enApp set. Otherwise the first
        // visible cluster's facades are loaded.
        obtenerListaFachadas(arrayCluster[0].id)

        pagerCluster.adapter = SlideCluster(activity!!, arrayCluster, fondoCombos, fontBold)
        // The pager gets the last valid index. For example, three clusters give 2.
        pagerCl = PagerEstacionamiento(clusterSeleccionado, arrayCluster.size - 1, pagerCluster, imgBackCluster, imgNextCluster)
        pagerCl.actualizaBotonesCluster()

        // En tableta la búsqueda solo se muestra si hay al menos una fachada por cluster
        if(Utilerias().isTabletDevice(context!!)){
            // list.size counts every cluster, including those hidden from the app. Three clusters
            // with two facades in total keep the search hidden.
            if(numeroFachadas >= list.size){
                imgBuscar.visibility = View.VISIBLE
            } else {
                imgBuscar.visibility = View.GONE
            }
        }
    }

    fun obtenerListaFachadas(idCluster: String) {
        clusterID = idCluster
        val disponibilidad = FuncionesDisponibilidad()

        val detalle: MyCallbackClusterDetalle = object : MyCallbackClusterDetalle {
            // This runs asynchronously after consultaCluster answers. It replaces the facade and
            // prototype lists and the shared clusterDetalleSeleccionado.
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                arrayFachadas = ArrayList<Fachada>()
                arrayPrototipo = ArrayList<Prototipo>()
                clusterDetalleSeleccionado = clusterDetalle

                if(clusterDetalleSeleccionado.config != null) {
                    if (clusterDetalleSeleccionado.config!!.editarPrototipo) {
                        imgListarPrototipos.visibility = View.VISIBLE
                    } else {
                        imgListarPrototipos.visibility = View.GONE
                    }
                }

               if(clusterDetalle.opcionalesActivados){
                    btnOpcionales.visibility = View.VISIBLE
                }else{
                    btnOpcionales.visibility = View.GONE
                }

                if(clusterDetalleSeleccionado.galeriasMini != null){
                    btnImagenes.visibility = View.VISIBLE
                }else{
                    btnImagenes.visibility = View.GONE
                }

                // Without prototipos, nothing below runs: the facade pager and the prototype combo
                // keep their previous state.
                val prototipos = clusterDetalle.prototipos ?: return
                for (s in prototipos.entries.sortedWith(compareBy { it.value.orden })) {
                    val prototipo = s.value
                    if (prototipo.activo) {
                        arrayPrototipo.add(prototipo)
                    }
                }

                // Prototypes are already loaded at this point. Missing fachadas stop the pager and
                // combo from being rebuilt.
                val fachadas = clusterDetalle.fachadas ?: return
                for (s in fachadas.entries.sortedWith(compareBy { it.value.orden })) {
                    val fachada = s.value
                    if (fachada.activo) {
                        arrayFachadas.add(fachada)
                    }
                }

                pagerFachada.adapter = SlideFachada(
                    activity!!,
                    arrayFachadas,
                    fondoCombos,
                    fontBold
                )
                pagerNiv = PagerNivel(
                    fachadaSeleccionada1,
                    arrayFachadas.size - 1,
                    pagerFachada,
                    imgBackFachada,
                    imgNextFachada
                )
                pagerNiv?.actualizaBotonesNivel()

                // This must follow the facade list, because both combo builders read arrayFachadas
                // and fachadaSeleccionada1.
                comboPrototipos()

                // The first facade is selected after its pager and the prototype combo exist.
                obtenerFachada(0)
            }
        }
        disponibilidad.consultaCluster(
            this.desarrollo.id,
            idCluster,
            detalle,
            activity!!
        )
    }

    fun comboPrototipos() {
        if(clusterDetalleSeleccionado.config != null) {
            // Any non-null categoriasPrototiposActivos turns on category filtering. When it is
            // false, neither the category combo nor crearCombo is built.
            if (clusterDetalleSeleccionado.config!!.categoriasPrototiposActivos != null) {
                filtroXcategoria = true
                if (clusterDetalleSeleccionado.config!!.categoriasPrototiposActivos == true) {
                    val disponibilidad = FuncionesDisponibilidad()
                    arrayCategoriasSinRepetirOrdenados1 = disponibilidad.colocarPrototipoComboCategoria(
                        clusterDetalleSeleccionado,
                        arrayFachadas,
                        fachadaSeleccionada1,
                        pagerProto,
                        activity!!,
                        fondoCombos,
                        fontBold
                    )
                    // Pager bounds follow the category count, not the prototype count.
                    pagerProt =
                        PagerPrototipo(
                            prototipoSeleccionado,
                            arrayCategoriasSinRepetirOrdenados1.size - 1,
                            pagerProto,
                            imgBackProto,
                            imgNextProto
                        )
                    pagerProt.actualizaBotonesPrototipo()
                }
            } else{
                crearCombo()
            }
        } else{
            crearCombo()
        }
    }

    fun crearCombo(){
        val disponibilidad = FuncionesDisponibilidad()

        // This reads clusterDetalleSeleccionado, so it must only run after a cluster detail has
        // arrived.
        arrayProtoCombo = disponibilidad.colocarPrototiposCombo(
            clusterDetalleSeleccionado.unidades,
            arrayFachadas,
            fachadaSeleccionada1,
            clusterDetalleSeleccionado.prototipos,
            pagerProto,
            activity!!,
            fondoCombos,
            fontBold
        )
        val prototipoOrderCategoria: Comparator<Prototipo> =
            compareBy { it.idCategoria }
        // Ordered by categoria, then posicion. For example, (B,1), (A,2), (A,1) becomes (A,1),
        // (A,2), (B,1).
        arrCategoriaPrototipos =  ArrayList(arrayProtoCombo)
            .sortedWith(prototipoOrderCategoria.thenBy { it.orden })

        pagerProt =
            PagerPrototipo(prototipoSeleccionado,arrayProtoCombo.size - 1,pagerProto,imgBackProto,imgNextProto)
        pagerProt.actualizaBotonesPrototipo()
    }


    /**
     * The selected cluster detail is shared by every instance. Reading it before the first
     * callback throws UninitializedPropertyAccessException.
     */
    companion object {

        lateinit var clusterDetalleSeleccionado : ClusterDetalle

    }
}
