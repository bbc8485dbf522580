package secciones

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator
import java.io.File
import java.util.ArrayList
import menu_principal.FragmentDesarrollo
import modelo.ClusterResumen
import modelo.ConfiguracionesDisponibles
import modelo.Fachada
import modelo.GaleriaImagenes
import modelo.Metrajes
import modelo.Prototipo
import modelo.UnidadDetalle
import org.greenrobot.eventbus.Subscribe
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.AdapterPrototipo
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaEvent
import secciones.filtro_comparador.SectionAdapter
import secciones.prototipos.FuncionesPrototipo
import utilerias.Utilerias

class DisponibilidadID : FragmentDesarrollo() , VistaMapaEvent, DepartamentoSeleccionado {

    private lateinit var pagerFachada: ViewPager
    private lateinit var pagerCluster: ViewPager

    lateinit var relaFach: RelativeLayout

    lateinit var linearContainer: LinearLayout
    lateinit var include_filtro: LinearLayout

    lateinit var adapter: SectionAdapter
    lateinit var indicator: CirclePageIndicator


    var  fachadaSeleccionada1: Int = 0

    lateinit var arrayCluster:ArrayList<ClusterResumen>
    lateinit var  arrayFachadas: ArrayList<Fachada>

    private var desdeComparador : Boolean = false

    private var unidadesAmostrar2:Map<String,UnidadDetalle> = mutableMapOf<String,UnidadDetalle>()

    private var imagenFachada: File = File("")

    //Para comparador
    private var unidades     : Map<String,UnidadDetalle>? = null
    private var imgTacha : ImageView? = null

    var configuracionesDisponibles   : ConfiguracionesDisponibles? = null

    //Prototipo
    private var prototipoSeleccionadoUnidad : Prototipo? = null
    private var unidadSeleccionada : UnidadDetalle? = null
    private var galeriaMiniID: String?  = ""

    lateinit var arrPrototipo  : ArrayList<GaleriaImagenes>

    lateinit var  lblNombreProto : TextView
    lateinit var  lblDepartamento : TextView
    lateinit var  lblAreaInterior  : TextView
    lateinit var  lblCaracteristicas : TextView
    lateinit var lblPrecioDpto : TextView
    lateinit var lblUnidadesComparar : TextView


    var   rutaPlanoNivel: String? = null
    var touchNivel = false
    var desdeListado = false


    private var medidas: Metrajes? = null


    //Disponibilidad
    var idUnidadFiltro: String? = ""
    private var idNivel: String? = null

    companion object {
        /**
         * Held in the companion object, so every instance of this fragment shares one pager.
         * Reading it before it is assigned throws.
         */
        private lateinit var mPager: ViewPager

    }


    private  fun establecerMetrajesCaracteristicas(unidadSeleccionada: UnidadDetalle?, proto: Prototipo) {

        //Establecer Precio en ambas versiones
        //Unidad y proto
        val protoPrecio = proto.precio
        Log.e("protoPrecio",protoPrecio.toString())

        if (unidadSeleccionada != null) {
            // The price shown is the unit's price plus the prototype's price, in the unit's
            // currency.
            lblPrecioDpto.text = Utilerias().obtenerDivisa(unidadSeleccionada.divisa,
                    unidadSeleccionada.precio + protoPrecio,
                    desarrollo?.divisa)

            //Establecer Metrajes
            unidadSeleccionada.metrajes?.let {

                Log.e("metris","Unidad")
                medidas = it

            } ?: run {
                prototipoSeleccionadoUnidad?.metrajes?.let{
                    medidas = it
                    Log.e("metris","Proto " + it.areaTotal)
                }
            }
        }

        //Establecer Caracteristicas
        unidadSeleccionada?.caracteristicas?.let {

            galeriaMiniID = it.idGaleriaMini
            lblCaracteristicas.text = it.fullName2
            Log.e("caracteristicasCRM"," "  +  it.fullName2)
        } ?: run {

            proto.caracteristicas?.let {
                galeriaMiniID = it.idGaleriaMini
                lblCaracteristicas.text = it.fullName2
            }

        }

        unidadSeleccionada?.caracteristicasCRM?.let {

            // Appended after the characteristics text is set above, so the company name follows
            // it.
            lblCaracteristicas.append("· ${it.sociedad}")
            Log.e("caracteristicasCRM", "${it.areaTerreno} append")

        }

        //Imagenes
        arrPrototipo   = ArrayList<GaleriaImagenes>()
        proto.imagenes?.let  {
            // Sorted by key so the gallery order is stable. If several images are titled
            // "Ubicación en Planta", the last one sets `rutaPlanoNivel`, and a null `imagenRef`
            // throws.
            it.items?.entries?.sortedBy { entry -> entry.key }?.forEach {

                val gal = GaleriaImagenes(it.value)
                arrPrototipo.add(gal)

                if (it.value.titulo == "Ubicación en Planta") {
                    rutaPlanoNivel =  it.value.imagenRef!!.idMedia
                }
            }
        }

        // `context!!` throws if the fragment is detached.
        mPager.adapter = AdapterPrototipo(context!!, arrPrototipo,proto)
        indicator.setViewPager(mPager)

        val f = FuncionesPrototipo()
        f.nombresDisponibilidad(proto,unidadSeleccionada,lblNombreProto,lblDepartamento,context)

        mostrarMedidas(medidas)
    }


    private fun mostrarMedidas(medidas:Metrajes?) {

        //  Establecer Metrajes

        medidas?.let { si ->

            //Checar si aplica multiidioma
            desarrollo?.configuracionesDisponibles?.let {
                if (it.permiteCambiarIdiomaCotizador){
                    // The context is only lent for building `metrajesFull` and is cleared right
                    // after, so `Metrajes` never keeps it.
                    si.context = context
                }

            }


            lblAreaInterior.text= si.metrajesFull
            si.context = null

        }

        unidadSeleccionada?.let {  u ->

            u.areaTerreno?.let {

                it.toDouble()?.let {
                    if (it > 0) {
                        // `toInt()` truncates, so 120.7 is shown as 120 m².
                        lblAreaInterior.append("\n\nÁrea terreno ${it.toInt()}  m²")
                    }

                }

            } ?: run {

                // Used only when the unit has no land area. A missing CRM value prints as "null".
                u.caracteristicasCRM?.let { crm ->
                    lblAreaInterior.append("\n\nÁrea terreno ${crm.areaTerreno?.toInt()}  m²")
                    lblAreaInterior.append("\nÁrea excedente ${crm.areaExcedente?.toInt()}  m²")
                }

            }

        }

    }

    override fun departamentoSeleccionado(index: UnidadDetalle, agregar: Boolean) {

        // Hides the keyboard from the search field before the views change.
        val view = activity!!.currentFocus
        val inm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            inm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        idUnidadFiltro = index.id
        // Phones hide the facade and filter panels. Tablets keep them visible.
        if(!Utilerias().isTabletDevice(context!!)){
            relaFach.visibility = View.GONE
            include_filtro.visibility = View.INVISIBLE
            linearContainer.visibility = View.GONE
        }
        imgTacha?.visibility = View.VISIBLE

        //Ir a fachada
        for (fachada2 in 0..arrayFachadas.size-1){
            arrayFachadas[fachada2].mapeos?.let { mapeos ->
                for ((_, value) in mapeos) {
                    if (value.idUnidad.equals(index.id)) {
                        pagerFachada.setCurrentItem(fachada2)
                        break
                    }
                }
            }
        }


        //Ir a Cluster
        for (cluster in 0..arrayCluster.size-1) {

            if (arrayCluster[cluster].id.equals(index.idCluster)) {

                pagerCluster.setCurrentItem(cluster)

                break
            }
        }

        // -1 means no list position, so the unit is looked up by id.
        mostrarInfoDpto(-1,index.id, false)

    }


    @Subscribe
    public fun onMessageEvent(event: MensajeBus) {

        Log.e("hola :D",  event.codigo.toString())

        // 222 is a unit touched on the map, 7 redraws measurements, 8 changes the prototype, and
        // any other code opens the list view.
        when (event.codigo) {
            222 ->{

                touchNivel = event.touchNivel

                Log.e("el_id_unidad_es",event.idUnidad.toString())

                if (desdeComparador) {
                    // The comparison list is updated before the unit's details are shown.
                    mostrarDptosSeleccionados(event.idUnidad)
                }

                mostrarInfoDpto(-1,event.idUnidad, true)
                idUnidadFiltro = event.idUnidad
                idNivel = event.idNivel

                colocarFachada(imagenFachada,0.0,0.0, fachadaSeleccionada1, unidadesAmostrar2)


            }
            7 -> {
                mostrarMedidas(medidas)
            }

            8 -> {
                event.prototipo?.let { proto ->

                    Log.e("wawawa",proto.nombre.toString())
                    Log.e("wawawa",proto?.metrajes?.areaTotal.toString())


                    prototipoSeleccionadoUnidad = proto
                    // Keeps the currently selected unit and only swaps the prototype.
                    establecerMetrajesCaracteristicas(unidadSeleccionada,proto)
                }
            }
            else -> {
                fachadaListado()
                desdeListado = true
                imgTacha?.visibility = View.VISIBLE
            }

        }
    }


    private fun mostrarDptosSeleccionados(idUnidad: String?) {

        var texto ="Unidades Seleccionadas: "

        // The inner `let` yields null when the unit is not in `unidades`, so that case also falls
        // into the `run` branch below with a null id.
        idUnidad?.let {

            unidades?.get(it)?.let { unidad ->

                val dptos = Utilerias().agregarOEliminarDptosComparador(it,this.activity!!, unidad.nombre)

                for (i in 0..dptos.size - 1) {

                    texto += dptos[i].nombre + " "

                }

            }

        }?: run {

            val dptos = Utilerias().agregarOEliminarDptosComparador(null,this.activity!!, "")

            for (i in 0..dptos.size - 1) {

                texto += dptos[i].nombre + " "

            }

        }


        lblUnidadesComparar.text = texto


    }

}
