package secciones

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.Fachada
import modelo.Mapping
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom

import utilerias.MyCallback
import utilerias.Utilerias
import utilerias.Variables

class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    var imagenFachada = File("")


    lateinit var arrCategoriaPrototipos: List<Prototipo>
    lateinit var arrayFachadas: ArrayList<Fachada>
    internal var prototipoSeleccionado = 0

    private var filtroXcategoria: Boolean = false

    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>

    private var unidadesAmostrar2: Map<String, UnidadDetalle> = LinkedHashMap()

    lateinit var linearContainer: LinearLayout
    lateinit var include_filtro: LinearLayout

    private var desdeListado: Boolean = false

    lateinit var vmZoom: VistaMapaZoom
    lateinit var ll: LinearLayout
    var unidades: Map<String, UnidadDetalle>? = null

    lateinit var arrayCoordenadas: ArrayList<Mapping>
    internal var escalaImgMap = 0.0

    private var touchNivel: Boolean = false

    var idNivel: String? = null

    internal var screenHeigh = 0.0

    private val arrayListDepartamentos = ArrayList<UnidadDetalle>()

    // Filters the units of the selected cluster by prototype or category and loads the facade image
    fun obtenerFachada(position: Int) {

        val unidades = clusterDetalleSeleccionado.unidades

        var unidadesAmostrar: MutableMap<String, UnidadDetalle> = LinkedHashMap()

        arrayListDepartamentos.clear()

        if(unidades != null) {
            if (!filtroXcategoria) {

                if (prototipoSeleccionado > 0) {
                    for ((key, value) in unidades) {
                        // Index 0 in the selector means no filter, so only positive indexes filter
                        // by prototype id.
                        if (value.idPrototipo.equals(arrCategoriaPrototipos.get(prototipoSeleccionado).id)) {
                            unidadesAmostrar[key] = value
                        }
                    }
                } else {
                    // With no filter selected, the cluster's own unit map is used directly rather
                    // than copied, and arrayListDepartamentos stays empty.
                    unidadesAmostrar = unidades as MutableMap<String, UnidadDetalle>
                }

            }else{

                if(prototipoSeleccionado > 0){

                    for ((key, value) in unidades) {
                        val prototipo = clusterDetalleSeleccionado.prototipos?.get(value.idPrototipo)
                        // Units whose prototype is not in the cluster are skipped, never matched.
                        if (prototipo != null && prototipo.idCategoria.equals(arrayCategoriasSinRepetirOrdenados1.get(prototipoSeleccionado).id)) {
                            unidadesAmostrar[key] = value
                            arrayListDepartamentos.add(value)
                        }
                    }

                } else {
                    unidadesAmostrar = unidades as MutableMap<String, UnidadDetalle>
                }
            }

            unidadesAmostrar2 = unidadesAmostrar

            // Throws if the facade has no image reference or media id; the media path is looked up
            // in Realm by that id.
            val mediaDB = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", arrayFachadas.get(position).imagenRef!!.idMedia!!).findFirst()

            if (mediaDB != null) {
                // The stored path can point to a file that no longer exists; it is then fetched
                // again and the new path is saved.
                if (File(mediaDB.path).exists()) {

                   imagenFachada = File(mediaDB.path)

                    colocarFachada(File(mediaDB.path), 0.0, 0.0, position, unidadesAmostrar)

                } else {


                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(fileMapeo: File) {


                            if (fileMapeo.exists()) {

                                // Realm objects can only be changed inside a transaction.
                                RealmContext.executeTransaction{
                                    mediaDB.path = fileMapeo.path
                                }

                                    imagenFachada = fileMapeo

                                    colocarFachada(fileMapeo, 0.0, 0.0, position, unidadesAmostrar)

                            } else {

                                // Second fetch when the first result does not exist; this result
                                // is used without an existence check.
                                Utilerias().readDataOK(object : MyCallback {
                                    override fun onCallback(fileMapeo: File) {

                                        RealmContext.executeTransaction {
                                            mediaDB.path = fileMapeo.path
                                        }

                                            imagenFachada = fileMapeo

                                            colocarFachada(fileMapeo, 0.0, 0.0, position, unidadesAmostrar)

                                    }
                                }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)

                            }

                        }
                    }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)
                }
            } else {

                // With no Realm record the file is fetched and shown, but no record is written.
                Utilerias().readDataOK(object : MyCallback {
                    override fun onCallback(settings: File) {

                        setImagenFachada(settings)

                        colocarFachada(settings, 0.0, 0.0, position, unidadesAmostrar)

                    }
                }, arrayFachadas.get(position).imagenRef!!.idMedia!!, context!!)

            }
        }else{
            Log.e("ahh_123","las unidades es null")
        }
    }

    fun colocarFachada(file: File, x: Double, y: Double, position: Int, unidades: Map<String, UnidadDetalle>) {

        var seleccionarTodosPorNivel = false

        desarrollo.configVistaNivel?.let {
            seleccionarTodosPorNivel = it.seleccionarTodosPorNivel
        }

        arrayCoordenadas = java.util.ArrayList<Mapping>()

        val cordenadas = arrayFachadas.get(position).mapeos

        var offsetx = 0.0
        var offsety = 0.0

        if(arrayFachadas.get(position).coordenadasOffsetX != null && arrayFachadas.get(position).coordenadasOffsetY != null){
            offsetx = arrayFachadas.get(position).coordenadasOffsetX!!
            offsety = arrayFachadas.get(position).coordenadasOffsetY!!
        }

        // With no mappings, nothing below runs: the layout is not resized and the previous map
        // view stays.
        if(cordenadas == null) return

        for ((_, value) in cordenadas) {
            var corOut = ""
            // The trailing empty item left by a final comma is dropped. With offset x 5.7 and y 2,
            // "10,20,30,40" becomes "15,22,35,42,". Offsets are truncated to Int first, and a
            // non-numeric item throws here.
            val coor = value.coordenadas.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Coordinates alternate x,y; each one is shifted by the facade offset
            for (i in 1..coor.size) {

                if (i % 2 == 0) {
                    corOut += (coor[i - 1].toInt() + offsety.toInt()).toString() + ","

                } else {
                    corOut += (coor[i - 1].toInt() + offsetx.toInt()).toString() + ","
                }

            }

            // Mappings whose unit is not in the filtered map are left out, which is how filtering
            // hides units on the facade.
            if(unidades[value.idUnidad] != null) {

                // A unit without a level gets an empty string rather than null.
                var idNivel: String? = ""


                if (unidades[value.idUnidad]!!.idNivel != null) {
                    idNivel = unidades[value.idUnidad]!!.idNivel
                }
                arrayCoordenadas.add(Mapping(corOut, value.idUnidad, unidades[value.idUnidad]!!.status, idNivel))
            }else{
                Log.e("aahh_waw","aaa")
            }

        }

        // Scale maps the image's reference height to the screen height; phones override it below.
        // A 1920 screen height on a phone gives 1920 / 1700 ≈ 1.129.
        if (Variables.orientacion == "H") {
            escalaImgMap = screenHeigh / 1415.0
        } else {
            escalaImgMap = screenHeigh / 1485.0
        }

        if (Utilerias().isTabletDevice(activity!!)) {

            if (Variables.orientacion == "V") {

                val params = ll.layoutParams

                // Portrait tablets set the map width to 0.515 of the screen height, and the filter
                // container takes the same width.
                params.width = (screenHeigh * 0.515).toInt()
                ll.layoutParams = params

                val params2 = linearContainer.layoutParams

                params2.width = params.width
                linearContainer.layoutParams = params2

            }

        } else {

            escalaImgMap = screenHeigh / 1700.0

            val params = ll.layoutParams

            // Any decode or layout failure leaves the container sizes as they were.
            try {
                val fileInputStreamPath: String = file.toString()

                val bitmap: Bitmap

                bitmap = BitmapFactory.decodeStream(FileInputStream(fileInputStreamPath))

                val d = BitmapDrawable(bitmap)  //Create bitmap

                val windowManager: WindowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                params.height = (d.intrinsicHeight * escalaImgMap*displayMetrics.density).toInt()

                ll.layoutParams = params

                val params2 = include_filtro.layoutParams

                params2.height = (d.intrinsicHeight *escalaImgMap*displayMetrics.density).toInt()

                include_filtro.layoutParams = params2

            } catch (e: Exception) {
            }
        }


        // Cleared so only the newest map view is ever inside ll.
        ll.removeAllViews()

        vmZoom = VistaMapaZoom(context!!, this)
        vmZoom.escala = escalaImgMap
        // Runs after layout, since ll.width is still unknown at this point.
        ll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {

                // Removed first so the listener runs once per call.
                this@DisponibilidadID.ll.viewTreeObserver.removeOnGlobalLayoutListener(this)



                try {
                    val fileInputStreamPath: String = file.toString()
                    val bitmap: Bitmap
                    bitmap = BitmapFactory.decodeStream(FileInputStream(fileInputStreamPath))
                    val d = BitmapDrawable(bitmap)  //Create bitmap

                    val windowManager: WindowManager = this@DisponibilidadID.context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val displayMetrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(displayMetrics)

                    anchoFachada = this@DisponibilidadID.ll.width

                    // Left margin that centers the scaled image in the container
                    var w = this@DisponibilidadID.ll.width/2 - ((d.intrinsicWidth* this@DisponibilidadID.escalaImgMap*displayMetrics.density).toInt()/2)

                    // An image wider than the container gets no margin. A 1000 wide container with
                    // a 1200 wide scaled image gives 500 - 600 = -100, so 0.
                    if(w<0) w = 0

                    // The level filter is passed only when the configuration selects all units by
                    // level.
                    if(seleccionarTodosPorNivel){
                        vmZoom.asignaCoordenadas(this@DisponibilidadID.arrayCoordenadas, file.toString(), -1, x, y, this@DisponibilidadID.idUnidadFiltro, w, this@DisponibilidadID.idNivel, this@DisponibilidadID.mapStatus)
                    }else {
                        vmZoom.asignaCoordenadas(this@DisponibilidadID.arrayCoordenadas, file.toString(), -1, x, y, this@DisponibilidadID.idUnidadFiltro, w, null, this@DisponibilidadID.mapStatus)
                    }
                    // The unit filter applies to this one drawing only.
                    this@DisponibilidadID.idUnidadFiltro = ""
                    this@DisponibilidadID.ll.addView(this@DisponibilidadID.vmZoom)
                } catch (e: Exception) {

                }
            }
        })


    }

    override fun vistaMapaEvent(index: Int) {
        // A tap on the map clears the list and level flags before the unit info is shown.
        touchNivel = false
        desdeListado = false
        mostrarInfoDpto(index, "",false)
    }


}
