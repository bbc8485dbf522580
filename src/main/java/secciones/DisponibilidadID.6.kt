package secciones

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.viewpagerindicator.CirclePageIndicator

import elvovo.Desarrollos

import java.io.File

import menu_principal.FragmentDesarrollo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ImagenRef
import modelo.Mapping
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista

import mx.valrofen.R
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.FuncionesPlanoNivel
import secciones.disponibilidad.VistaMapaEvent

class DisponibilidadID : FragmentDesarrollo(),VistaMapaEvent,DepartamentoSeleccionado{

    companion object {

        //Variable estática con el cluster seleccionado
        lateinit var clusterDetalleSeleccionado:ClusterDetalle

        //Unidades agregadas para cotizar
        private var listaUnidades = ArrayList<UnidadCotizar>()

    }

    var desdeComparador = false

    lateinit var btnOpcionales: Button

    lateinit var btnPlanoNivel: Button
    lateinit var btnCotizar: Button
    lateinit var btnEstacionamiento: Button

    lateinit var layoutInfoStatus: LinearLayout
    lateinit var layoutInfoDpto: LinearLayout
    lateinit var relativeDatosDpto: RelativeLayout
    lateinit var lblDisponibilidad: TextView
    lateinit var lblPrecioDpto: TextView
    lateinit var arrVistas: ArrayList<Vista>
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    private var scrollView: ScrollView? = null
    private var clusterSeleccionado = 0
    private var nivel: Nivel? = null
    private var unidades: Map<String, UnidadDetalle>? = null
    private var unidadSeleccionada: UnidadDetalle? = null
    private var positionUnidad = 0
    private var idNivel: String? = null


    lateinit var indicator: CirclePageIndicator

    private var prototipoSeleccionadoUnidad: Prototipo? = null

    private var coordenadasUnidad: String? = null

    private var imagenNivel: ImagenRef? = null

    private var includePlanoNivel: LinearLayout? = null


    private var izquierda: Vista? = null
    private var arriba: Vista? = null
    private var derecha: Vista? = null
    private var abajo: Vista? = null

    private var linearPagePrototipos: LinearLayout? = null


     var touchNivel = false
    private var tp: NivelTipoMapeo? = null

    private var fachadaSeleccionada1: Int = 0

    private var imagenFachada = File("")
    private var unidadesAmostrar2: MutableMap<String, UnidadDetalle> = mutableMapOf()
    private var idUnidadFiltro = ""
    private var unidadID = ""
    private var arrayEstacionamiento = ArrayList<UnidadEstacionamientoDetalle>()
    private var idsEstacionamientos = ""
    private var mapStatus: MutableMap<String, ColorStatus> = mutableMapOf()


    lateinit var checkBoxComparar: CheckBox

    //Función que muestra en los campos de la vista correspondiente los datos de la unidad que se dio
    // clic en el plano de nivel o exterior
    fun mostrarInfoDpto(index: Int, idDpto: String, desdeNivel: Boolean){

        // Reads the companion cluster, which must be assigned before this call or the lateinit
        // access throws.
        unidades = clusterDetalleSeleccionado.unidades
        // From the comparator, the unit data block is shown only when the unit came from the level
        // plan.
        if (desdeComparador) {
            if (desdeNivel) {
                relativeDatosDpto.visibility = View.VISIBLE
            } else {
                relativeDatosDpto.visibility = View.INVISIBLE
            }

        } else {
            relativeDatosDpto.visibility = View.VISIBLE
        }


        //se hace nulo en caso de que no encuentre unidades en la página, no permite continuar
        val unidadesAux = unidades ?: return

        layoutInfoStatus.visibility = View.GONE
        layoutInfoDpto.visibility = View.VISIBLE

        scrollView?.smoothScrollTo(0,layoutInfoDpto.top)


        // When idDpto is empty, index must be a valid position in arrayCoordenadas.
        unidadSeleccionada =
            if(idDpto.isNotEmpty())
                unidadesAux[idDpto]
            else
                unidadesAux[arrayCoordenadas[index].idUnidad]

        // Throws if idDpto, or the idUnidad at index in arrayCoordenadas, is not a key of
        // unidades.
        Log.e("unidadSeleccionada","${unidadSeleccionada!!.id}")

        //Genera listado ordenado de unidades
        var listaUnidades = unidadesAux.entries.sortedWith(compareBy<Map.Entry<String, UnidadDetalle>> { it.key })

        //Se obtiene la posición de la unidad dentro del listado ordenado
        if(idDpto.isNotEmpty()) {
            // positionUnidad matches on value.id, not on the map key. If no entry matches, it
            // keeps the value from the previous call.
            for ((i, key) in listaUnidades.withIndex()) {
                if (key.value.id == idDpto) {
                    positionUnidad = i
                    break
                }
            }
        }else{
            for((i,key) in listaUnidades.withIndex()){

                if(key.value.id==arrayCoordenadas[index].idUnidad){
                    positionUnidad = i
                    break
                }
            }

        }

        unidadSeleccionada!!.caracteristicasCRM?.let{
            Log.e("caracteristicasCRM","${it.sociedad}")
            Log.e("caracteristicasCRM","${it.areaExcedente}")
            Log.e("caracteristicasCRM","${it.areaTerreno}")
        } ?: Log.e("caracteristicasCRM","nulll")



        // Adds to the shared companion list on every call, so selecting the same unit twice adds
        // it twice. The qualified name is required because the local listaUnidades shadows it.
        DisponibilidadID.listaUnidades.add(UnidadCotizar(unidadSeleccionada!!,arrayCluster[clusterSeleccionado].nombre,nivel))

        val prototipos = clusterDetalleSeleccionado.prototipos

        unidadID = unidadSeleccionada!!.id

        val fecha = Desarrollos.corporativo?.let { it ->
            it.divisas?.let {
                 it[desarrollo.divisa]

            }
        } ?: ""
        // Requires the fragment to be attached, since activity is forced non-null.
        FuncionesDisponibilidad().buscarUnidadShared(unidadSeleccionada!!.id, activity!!, checkBoxComparar)

        //Mostrar botón de estacionamiento si la unidad tiene
        //estacionamientos relacionados
        //B U S C A N D O   E S T A C I O N A M I E N T O
        clusterDetalleSeleccionado.unidadesEstacionamiento?.apply {
            // Reset for each unit so parking from the previous selection does not carry over. If
            // unidadesEstacionamiento is null, the old values and button visibility remain.
            arrayEstacionamiento = ArrayList()
            idsEstacionamientos = ""
            var incluye = false
            for (it1 in this){
                val unidadEstacionamientoDetalle = it1.value


                if(unidadSeleccionada!!.id == unidadEstacionamientoDetalle.idUnidadRelacionada){
                    arrayEstacionamiento.add(unidadEstacionamientoDetalle)
                    // Each key is followed by a comma. For keys "e1" and "e2" the result is
                    // "e1,e2,".
                    idsEstacionamientos +=  "${it1.key},"
                    incluye = true
                }

            }
            if(incluye) btnEstacionamiento.visibility = View.VISIBLE
            else btnEstacionamiento.visibility = View.GONE
        }

        // Rebuilt on every call, so only units of the current level are drawn.
        var unidadesMismoNivel = listOf<UnidadDetalle>()
        var mapeosUnidades = ArrayList<String>()
        var mappingPersonalizado = ArrayList<Mapping>()
        var mapeos: Map<String, String>? = null

        if (prototipos != null) {
            Log.e("prototipos", "$prototipos")
            //Consultando prototipo
            prototipoSeleccionadoUnidad = prototipos[unidadSeleccionada!!.idPrototipo]
            Log.e("prototipos_zel","${prototipoSeleccionadoUnidad?.id}")


            clusterDetalleSeleccionado.niveles?.let { nivels ->
                nivel = nivels[unidadSeleccionada!!.idNivel]
                arrVistas = ArrayList()
                nivel?.let { nivel ->

                    Log.e("nivelSelect", "$nivel")
                    clusterDetalleSeleccionado.nivelesTipoMapeo?.let {
                        tiposMapeo ->
                        Log.e("tiposMapeo", "$tiposMapeo")
                        nivel.tipoMapeo?.let {

                            tipo ->

                            Log.e("tipo", "$tipo")
                            tiposMapeo[tipo]?.let {

                                nivelTipoMamepeo ->

                                Log.e("mapeosNivel", "${nivelTipoMamepeo.imagenRef?.idMedia}")

                                nivelTipoMamepeo.mapeos?.let {


                                    mapeos = it
                                    Log.e("nivelMapeo", "$mapeos")
                                    coordenadasUnidad = it[unidadSeleccionada!!.mapeoNivel]

                                    //CONFIGURACION DE VISTA A MOSTRAR DE NIVEL
                                    desarrollo.configVistaNivel?.let {

                                        configVistaNivel ->
                                        Log.e("configVistaNivel","$configVistaNivel")

                                        Log.e("mostrarVistaNivel","${configVistaNivel.mostrarVistaNivel}")

                                        tp = clusterDetalleSeleccionado.nivelesTipoMapeo!![nivel.tipoMapeo]

                                        if(tp != null)
                                        {
                                            Log.e("nivelTipoMamepeo","$tp")
                                            imagenNivel = tp!!.imagenRef

                                        }else{
                                            Log.e("nonivel","No Hay Nivel")
                                        }

                                        if(configVistaNivel.mostrarVistaNivel) {

                                            Log.e("mostrarVistaNivel","${configVistaNivel.mostrarVistaNivel}")

                                            // With touchNivel set, the level plan and facade are
                                            // not redrawn and the prototype pager keeps its
                                            // current visibility.
                                            if(!touchNivel){
                                                linearPagePrototipos?.visibility = View.GONE
                                                indicator.visibility = View.GONE
                                                unidades?.apply {
                                                    for((key, unidad) in this){
                                                        if(unidad.idNivel == unidadSeleccionada?.idNivel)
                                                            unidadesMismoNivel = unidadesMismoNivel.plus(unidad)
                                                    }
                                                }

                                                // With no units on the level, the range 0..-1 is
                                                // empty and nothing is added.
                                                for(i in 0..(unidadesMismoNivel.size-1)){
                                                    // Units with a null mapeoNivel are left out of both
                                                    // lists. Units whose mapeo is missing get "0", so
                                                    // mapeosUnidades and mappingPersonalizado stay the
                                                    // same length.
                                                    unidadesMismoNivel[i].mapeoNivel?.let {

                                                        (mapeos?.get(it))?.let {
                                                            mapeosUnidades.add(it)
                                                        }?: kotlin.run {
                                                            mapeosUnidades.add("0")
                                                        }

                                                        (mapeos?.get(it))?.let {

                                                            mappingPersonalizado.add(Mapping(it,unidadesMismoNivel[i].id,unidadesMismoNivel[i].status,unidadesMismoNivel[i].idNivel!!))

                                                        }?: kotlin.run {

                                                            mappingPersonalizado.add(Mapping("0",unidadesMismoNivel[i].id,unidadesMismoNivel[i].status,unidadesMismoNivel[i].idNivel!!))

                                                        }
                                                    }
                                                }

                                                tp?.let{

                                                    tp ->
                                                    Log.e("nivelTipoMamepeo","$tp")
                                                    includePlanoNivel?.let {
                                                        // Requires an attached fragment for both context and
                                                        // activity.
                                                        FuncionesPlanoNivel().mostrarPlano(it,tp,context!!, unidadesMismoNivel,
                                                            mappingPersonalizado, unidadSeleccionada!!,
                                                            desdeComparador, activity!!)

                                                    } ?: kotlin.run{
                                                        Log.e("nonivel","No Hay Nivel")
                                                    }
                                                } ?: kotlin.run{
                                                    Log.e("nonivel","No Hay Nivel")
                                                }

                                                // These fields are updated just before
                                                // colocarFachada runs.
                                                idNivel = unidadSeleccionada!!.idNivel

                                                idUnidadFiltro = unidadSeleccionada!!.id

                                                colocarFachada(imagenFachada,0.0,0.0,fachadaSeleccionada1,unidadesAmostrar2)
                                            }


                                        } else {
                                            // The prototype pager is shown instead when the level
                                            // view is turned off or there is no level view config.
                                            linearPagePrototipos?.visibility = View.VISIBLE
                                        }

                                    }?:kotlin.run {
                                        linearPagePrototipos?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }

                    // Missing keys leave the matching side as null.
                    nivel.vistas?.let { vistas ->
                        abajo = vistas["abajo"]
                        izquierda = vistas["izquierda"]
                        arriba = vistas["arriba"]
                        derecha = vistas["derecha"]
                    }


                }
            }


            prototipoSeleccionadoUnidad?.let {

                //OPCIONALES
                desarrollo.opcionales?.let { mapaOpcionales ->
                    var tieneOpcionales = false
                    // No break here, so any opcional whose idPrototipo matches this prototype is
                    // enough.
                    for(opcional in mapaOpcionales){
                        if(opcional.value.idPrototipo == it.id){
                            tieneOpcionales = true
                        }
                    }
                    // When opcionales are not enabled for the cluster, the button keeps its
                    // previous visibility. A configured status below can still override it.
                    if(clusterDetalleSeleccionado.opcionalesActivados){
                        btnOpcionales.visibility =
                            if(tieneOpcionales)
                               View.VISIBLE
                            else
                                View.GONE
                    }
                }
                establecerMetrajesCaracteristicas(unidadSeleccionada!!, it)
            } ?: Log.e("wawa", ":O")
        }


        //configuración de metraje y colores de información de departamento
        if(unidadSeleccionada!!.idNivel==null){

            // Only ever hidden here, so it stays hidden for later units in this fragment.
            btnPlanoNivel.visibility = View.GONE
        }

        // A configured status takes priority. The fixed DISPONIBLE/FIRMADO/APARTADO colors apply
        // only when the status has no entry in mapStatus.
        mapStatus[unidadSeleccionada!!.status]?.let{
            //Modificación del texto y color de disponibilidad de acuerdo al estatus configurado
            lblDisponibilidad.text = it.disponibilidad
            // The color must be set, and parseColor throws on a malformed hex string.
            lblDisponibilidad.setTextColor(android.graphics.Color.parseColor(it.color!!.hexColor))
            if(!it.esCotizable)
                btnCotizar.visibility = View.GONE
            else
                btnCotizar.visibility = View.VISIBLE
            if(!it.esPrecioVisible)
                // The price is replaced with "-" but is not restored here when the price is
                // visible.
                lblPrecioDpto.text = "-"
            //AQUI CHECAR OPCIONALES


            it.opcionalesActivados?.let{
                btnOpcionales.visibility = if(!it){
                    View.GONE
                }else {
                    View.VISIBLE
                }
            }?: kotlin.run{
                // A status with no opcionalesActivados value hides the button.
                btnOpcionales.visibility = View.GONE
            }
        }?:run{
            //Modificación del color del campo de disponibilidad de acuerdo al estatus "DISPONIBLE", "APARTADO" o "FIRMADO"
            lblDisponibilidad.text = unidadSeleccionada!!.status!!.toUpperCase()

            if (unidadSeleccionada!!.status.equals("DISPONIBLE",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.verde))
            else if (unidadSeleccionada!!.status.equals("FIRMADO",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.rojo))
            else if (unidadSeleccionada!!.status.equals("APARTADO",true))
                lblDisponibilidad.setTextColor(ContextCompat.getColor(context!!,R.color.amarillo))

        }

        //El botón Cotizar se oculta para usuarios invitados
        val preferences = context?.getSharedPreferences("infoAsesor",Context.MODE_PRIVATE)
        val esInvitado:Boolean = preferences?.getBoolean("invitado",false) ?: false
        // Guest status can only hide Cotizar. A button already hidden by a non-quotable status
        // stays hidden even for non-guests.
        if(btnCotizar.visibility != View.GONE)
            btnCotizar.visibility = if(esInvitado) View.GONE else View.VISIBLE



    }

}
