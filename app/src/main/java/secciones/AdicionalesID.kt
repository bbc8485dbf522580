/*
 * Lists a development's clusters and each cluster's levels of additional units in two ViewPagers,
 * draws the chosen level's map with tappable spaces, and fills a card for the tapped unit with
 * quote, share and send actions. Changing the cluster page swaps three Firestore snapshot
 * listeners: the cluster detail, the ExtAdicionales index and the levels collection. The levels
 * listener rebuilds the level pager, then calls cargarAdicionales and validarImagen, which finds
 * the map image locally or downloads it. colocarImagenNivel then places a MapeoEstacionamiento,
 * whose tap callback fills the card from adicionales, extAdicionales and clusterSeleccionado. The
 * open hooks let a subclass take levels, units and cluster order from elsewhere, and onDestroyView
 * removes all three listeners.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import menu_principal.FragmentDesarrollo

import modelo.Adicionales
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.DesarrolloDetalle
import modelo.ExtAdicionalesIndice
import modelo.ImagenRef
import modelo.Mapeo
import modelo.Mapping
import modelo.MediaBD
import modelo.NivelAdicionalDetalle

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import remoto.Servicios

import secciones.adicionales.NivelAdicionalAdapter
import secciones.disponibilidad.slides.SlideCluster
import secciones.estacuinamiento.MapeoEstacionamiento
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.UtilsEstacionamiento
import secciones.estacuinamiento.VistaMapaEventEstacionamiento
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento

import utilerias.EnviarAProspecto
import utilerias.MyCallback
import utilerias.Utilerias

/**
 * Implements VistaMapaEventEstacionamiento so the MapeoEstacionamiento built in colocarImagenNivel
 * can report taps back through vistaMapaEventEstacionamiento.
 */
open class AdicionalesID : FragmentDesarrollo(), VistaMapaEventEstacionamiento {

    private lateinit var pagerCluster: ViewPager
    lateinit var pagerNivelUnidad: ViewPager
    private lateinit var vmZoom: MapeoEstacionamiento
    /**
     * Filled once in onCreateView, in ordenClusters order; each position matches a page of
     * pagerCluster and is the index passed to the three loaders.
     */
    var clusters= ArrayList<ClusterResumen>()
    /**
     * Replaced on every levels snapshot, sorted by nombre; it is not cleared on a cluster change,
     * so the previous cluster's levels stay until the new snapshot arrives.
     */
    var niveles= ArrayList<NivelAdicionalDetalle>()
    /**
     * Set by the levels listener to the first level and by cargarAdicionales to the level being
     * shown.
     */
    lateinit var nivelSeleccionado:NivelAdicionalDetalle
    /**
     * Map image of the current level, set once validarImagen resolves it; passed to the quote
     * screen and redrawn in the PDF.
     */
    var imagenNivel:File?=null
    /**
     * Units of the current level keyed by unit id; used to look up a tapped space and to decide
     * which mapeos are drawn.
     */
    var adicionales:Map<String, Adicionales>?=null
    /**
     * Set only by the cargarCluster listener; read by the quote intent, mostrarUnidadRelacionada
     * and the PDF map.
     */
    lateinit var clusterSeleccionado:ClusterDetalle
    lateinit var btnEnviarA:Button
    lateinit var pagerNiv: PagerNivel
    lateinit var pagerCl: PagerEstacionamiento
    var selectedIndexCluster = 0
    var selectedIndexNivel = 0
    lateinit var linearMapeosEstacionamiento: LinearLayout
    lateinit var lblNombre1: TextView
    lateinit var lblPrecio: TextView
    lateinit var lblStatus: TextView
    lateinit var imgProto1: ImageView
    lateinit var lblUnidadRelacionada: TextView
    lateinit var imgBackCluster: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackNivelEst: ImageView
    lateinit var imgNextNivelEst: ImageView
    var font2: Typeface? =null
    lateinit var infoCajon: CardView
    lateinit var recyclerCajones: RecyclerView
    lateinit var btnCotizar: Button
    /**
     * Measured height of the map container in pixels, recorded in colocarImagenNivel and reused
     * when drawing the PDF map.
     */
    var height:Int = 0
    /**
     * Left offset in pixels that centres the scaled map inside its container; forced to 0 on
     * phones and when the map is wider than the container.
     */
    var mar:Int = 0
    /**
     * Rebuilt on each map draw; the index that MapeoEstacionamiento reports back is a position in
     * this list.
     */
    lateinit var arrayCoordenadas:ArrayList<Mapping>
    /**
     * The unit behind the last tapped space, or null when that space's id is not a key in
     * adicionales.
     */
    var adicionalSeleccionado:Adicionales?=null
    lateinit var btnCompartirEst:Button
    /**
     * Client email read by habilitarEnviarA; the PDF is only mailed when this is set.
     */
    var correoCte: String? = null
    lateinit var db: FirebaseFirestore
    /**
     * Screen height in pixels, used on phones to scale the map height.
     */
    internal var screenHeigh: Double = 0.0
    /**
     * Prototype index of the selected cluster, from the ExtAdicionales document; supplies the
     * card's prototype image.
     */
    var extAdicionales: ExtAdicionalesIndice?=null
    var nombreCte = ""
    /**
     * Image reference of the tapped unit's prototype, kept so generarPDF can load the same picture
     * from the local database.
     */
    var imageRefProto:ImagenRef?=null
    /**
     * Only looked up on phones; it stays null on tablets, so the scroll to the card is skipped
     * there.
     */
    var scrollView:ScrollView? =null
    // Units marked on the map, ids separated by commas
    var idsMarcados = ""
    // The selected cluster's listeners, removed when another cluster is selected or the view goes
    var registroCluster: ListenerRegistration? = null
    var registroNiveles: ListenerRegistration? = null
    var registroIndices: ListenerRegistration? = null

    /**
     * Binds the views, fonts and buttons, builds the cluster list, and starts the first loads. It
     * then registers the page listeners that drive every later reload.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_estacionamientos_id, container, false)
        btnEnviarA = view.findViewById(R.id.btnEnviarA)
        pagerCluster = view.findViewById(R.id.pagerCluster)
        imgNextCluster = view.findViewById(R.id.imgNextCluster)
        imgBackCluster = view.findViewById(R.id.imgBackCluster)
        imgBackNivelEst = view.findViewById(R.id.imgBackNivelEst)
        imgNextNivelEst = view.findViewById(R.id.imgNextNivelEst)
        linearMapeosEstacionamiento = view.findViewById(R.id.linearMapeosEstacionamiento)
        pagerNivelUnidad = view.findViewById(R.id.pagerNivelEstacionamiento)
        lblNombre1 = view.findViewById(R.id.lblNombre1)
        lblPrecio = view.findViewById(R.id.lblPrecio)
        lblStatus = view.findViewById(R.id.lblStatus)
        imgProto1 = view.findViewById(R.id.imgProto1)
        imgProto1.visibility=View.VISIBLE
        lblUnidadRelacionada = view.findViewById(R.id.lblUnidadRelacionada)
        infoCajon = view.findViewById(R.id.infoCajon)
        btnCompartirEst = view.findViewById(R.id.btnCompartirEst)
        recyclerCajones = view.findViewById(R.id.recyclerCajones)
        btnCotizar = view.findViewById(R.id.btnCotizar)

        // The card and its list stay hidden until a space on the map is tapped.
        recyclerCajones.visibility = View.GONE
        infoCajon.visibility = View.GONE
        val utilerias = Utilerias()
        // Phone and tablet layouts differ, and only the phone branch looks up the ScrollView.
        if (!utilerias.isTabletDevice(context!!)) {
            scrollView = view.findViewById(R.id.scrollView)
        }

        val font: Typeface =Typeface.createFromAsset(activity!!.assets, "fonts/Nexa-Light.otf")
        lblPrecio.typeface = font
        lblNombre1.typeface = font
        lblUnidadRelacionada.typeface = font
        font2 =Typeface.createFromAsset(activity!!.assets, "fonts/nexa_bold-webfont.ttf")
        lblStatus.typeface = font2
        // Share and send only appear after a tap; send additionally depends on habilitarEnviarA.
        btnCompartirEst.visibility=View.GONE
        btnEnviarA.visibility=View.GONE

        // The arrow images only move the pagers; the page listeners below do the loading.
        imgNextCluster.setOnClickListener({
            pagerCl.lanzarDerechaCluster()
        })

        imgBackCluster.setOnClickListener({
            pagerCl.lanzarIzquierdaCluster()
        })

        imgNextNivelEst.setOnClickListener({
            pagerNiv.lanzarDerechaNivel()
        })

        imgBackNivelEst.setOnClickListener({
            pagerNiv.lanzarIzquierdaNivel()
        })


        // Uses the unit picked by the last map tap and passes the cluster's position in the quote
        // screen's name-sorted list, together with the cluster id and the flag that marks the
        // additional-unit mode.
        btnCotizar.setOnClickListener({
            var intent:Intent = intentCotizador(adicionalSeleccionado!!.id)
            desarrolloDetalleEstatico=desarrollo
            Log.e("nivelSeleccioasnado adi",  nivelSeleccionado.toString())
            intent.putExtra("positionCluster",posicionClusterCotizador())
            intent.putExtra("idCluster",clusterSeleccionado.id)
            intent.putExtra("esAdicional",true)
            startActivity(intent)
        })

        // false means share the PDF through a chooser; true means email it to the stored client.
        btnCompartirEst.setOnClickListener({
            generarPDF(false)
        })
        btnEnviarA.setOnClickListener({ generarPDF(true) })


        // Reads the full display height once so colocarImagenNivel can scale the map on phones
        // without measuring again.
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        screenHeigh = metrics.heightPixels.toDouble()
        db = FirebaseFirestore.getInstance()


        // Keeps clusters shown in the app and not deleted. For example, A (enApp), B (enApp,
        // eliminado) and C (not enApp) leave only A, sorted by ordenClusters, which compares
        // nombre by default.
        if(desarrollo.clusters!=null){
            desarrollo.clusters!!
                    .filter { it.value.enApp }
                    .filterNot { it.value.eliminado }
                    .entries
                    .sortedWith(ordenClusters())
                    .forEach {
                        clusters.add(it.value)
                        Log.e("cluster", it.value.id)
                    }
        }

        // Until a cluster's levels arrive the level pager is empty, with both arrows hidden.
        pagerNiv = PagerNivel(selectedIndexNivel, niveles.size-1, pagerNivelUnidad, imgBackNivelEst, imgNextNivelEst)
        pagerNiv.actualizaBotonesNivel()

        // The pagers and the first loads are only set up when at least one cluster passes the
        // filter; they start at the initial selectedIndexCluster.
        if(clusters.size>0) {
            // One slide per filtered cluster; font2 is the bold font loaded above.
            val cluster = activity?.let { SlideCluster(it, clusters,null,font2) }
            pagerCluster.adapter = cluster
            pagerCluster.currentItem = selectedIndexCluster
            pagerCl = PagerEstacionamiento(selectedIndexCluster, clusters.size-1, pagerCluster, imgBackCluster, imgNextCluster)
            pagerCl.actualizaBotonesCluster()



            cargarCluster(selectedIndexCluster)
            getIndicesAdicionales(selectedIndexCluster)
            cargarNiveles(selectedIndexCluster)

        }

        // On a new cluster page, the arrows are refreshed and the cluster, index and levels
        // listeners are replaced. The level index is reset to 0 before the levels reload, and the
        // card and share button are hidden because the old selection no longer applies.
        pagerCluster.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Log.e("position", position.toString() + "")
                selectedIndexCluster = position
                pagerCl.actualizarCluster(selectedIndexCluster)
                pagerCl.actualizaBotonesCluster()
                cargarCluster(selectedIndexCluster)
                getIndicesAdicionales(selectedIndexCluster)
                selectedIndexNivel=0
                pagerNiv.actualizarNivel(selectedIndexNivel)
                pagerNiv.actualizaBotonesNivel()
                cargarNiveles(selectedIndexCluster)
                infoCajon.visibility=View.GONE
                btnCompartirEst.visibility=View.GONE
            }
        })


        // cargarAdicionales runs before validarImagen because the map drawn from the image keeps
        // only spaces whose unit is in the adicionales it sets.
        pagerNivelUnidad.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Log.e("position", position.toString() + "")
                selectedIndexNivel = position
                pagerNiv.actualizarNivel(selectedIndexNivel)
                pagerNiv.actualizaBotonesNivel()
                cargarAdicionales(selectedIndexNivel)
                validarImagen(selectedIndexNivel)
                infoCajon.visibility=View.GONE
                btnCompartirEst.visibility=View.GONE
            }
        })


        return view
    }

    /**
     * Watches the cluster document under
     * Corporativos/{corporativo}/Desarrollos/{desarrollo}/Clusters/{id}. The previous registration
     * is removed first so only the current cluster updates clusterSeleccionado. Errors are only
     * logged, and an empty or unmappable snapshot leaves the previous clusterSeleccionado in
     * place.
     */
    fun cargarCluster(indexCluster: Int){
        val cluster = clusters[indexCluster]
        registroCluster?.remove()
        registroCluster = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
                .collection("Desarrollos").document(desarrollo.id)
                .collection("Clusters").document(cluster.id)
                .addSnapshotListener( object:EventListener<DocumentSnapshot> {
                    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                        if (e != null) {
                            Log.e("getIndicesAdicionales", "Error ")
                        }

                        if (snapshot != null && snapshot.data != null) {
                            val clusterDetalle1 = snapshot.toObject(ClusterDetalle::class.java)
                            if (clusterDetalle1 != null) {
                                clusterSeleccionado = clusterDetalle1
                                Log.e("Cluster", clusterSeleccionado.id + clusterSeleccionado.nombre)
                            }
                        }


                    }
                })
    }

    /**
     * Watches the cluster's NivelesAdicionales collection and rebuilds niveles and the level pager
     * on every change. The previous listener is removed first, so a late snapshot from the old
     * cluster cannot overwrite the new one.
     */
    open fun cargarNiveles(indexCluster: Int){
        val cluster = clusters[indexCluster]
        registroNiveles?.remove()
        registroNiveles = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
                .collection("Desarrollos").document(desarrollo.id)
                .collection("Clusters").document(cluster.id)
                .collection("NivelesAdicionales")
                .addSnapshotListener( object:EventListener<QuerySnapshot> {
                    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                        if (e != null) {
                            Log.e("getIndicesAdicionales", "Error ")
                        }

                        if (snapshot != null) {
                            if (snapshot.documents != null) {
                                // Only active, non-deleted documents that map to
                                // NivelAdicionalDetalle are kept.
                                var nivelesList = ArrayList<NivelAdicionalDetalle>()
                                for (d in snapshot.documents) {
                                    if (d.data != null) {
                                        val nivel = d.toObject(NivelAdicionalDetalle::class.java)
                                        if (nivel != null) {
                                            if (nivel.activo && !nivel.eliminado) {
                                                nivelesList.add(nivel)
                                                Log.e("Nivel", nivel.id + nivel.nombre)
                                            }
                                        }
                                    }
                                }
                                // A snapshot where no level qualifies leaves niveles, the pager
                                // and the map as they were. Sorting is by string, so "Nivel 10"
                                // comes before "Nivel 2".
                                if (nivelesList.size > 0) {
                                    niveles= ArrayList<NivelAdicionalDetalle>(nivelesList.sortedWith(compareBy<NivelAdicionalDetalle> { it.nombre }))
                                    nivelSeleccionado=niveles[0]
                                    // A new adapter puts the pager back on the first level, so the
                                    // selection goes back to it too.
                                    selectedIndexNivel=0
                                    // The pager is recreated on each snapshot, with niveles.size-1
                                    // as the last index. For example, 4 levels give a last index of 3.
                                    pagerNiv = PagerNivel(selectedIndexNivel, niveles.size-1, pagerNivelUnidad, imgBackNivelEst, imgNextNivelEst)
                                    pagerNiv.actualizaBotonesNivel()
                                    val adapter = NivelAdicionalAdapter(activity!!,niveles,null,font2)
                                    pagerNivelUnidad.adapter = adapter
                                    cargarAdicionales(selectedIndexNivel)
                                    validarImagen(selectedIndexNivel)
                                }
                            }
                        }


                    }
                })
    }

    /**
     * Makes the level at indexNivel current and takes its unidadesAdicionales_idx as the unit
     * lookup; the index must be within niveles.
     */
    open fun cargarAdicionales(indexNivel: Int){
        val nivel = niveles[indexNivel]
        nivelSeleccionado=nivel
        Log.e("Nivel adicional",nivel.nombre)
        adicionales = nivel.unidadesAdicionales_idx
        Log.e("adicionales.size", "" + (adicionales?.size?:0) + "")

    }

    /**
     * Watches Indices/ExtAdicionales of the cluster. Its prototipos_idx maps a unit's idPrototipo
     * to the prototype whose images the card shows. Replacing the registration keeps the index
     * tied to the selected cluster.
     */
    fun getIndicesAdicionales(indexCluster:Int){
        val cluster = clusters[indexCluster]
        registroIndices?.remove()
        registroIndices = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
                .collection("Desarrollos").document(desarrollo.id)
                .collection("Clusters").document(cluster.id)
                .collection("Indices")
                .document("ExtAdicionales")
                .addSnapshotListener( object:EventListener<DocumentSnapshot> {
                    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                        if (e != null) {
                            Log.e("getIndicesAdicionales", "Error ")
                        }

                        if (snapshot != null && snapshot.data != null) {
                            extAdicionales = snapshot.toObject(ExtAdicionalesIndice::class.java)
                            Log.e("getIndicesAdicionales", "" + extAdicionales?.prototipos_idx?.size + " ")
                        }

                    }
                })
    }

    /**
     * Resolves the level's map image. A MediaBD row whose file exists is used directly. A missing
     * row or missing file goes through readDataOK, which delivers a file to the callback. A level
     * without an ImagenRef changes nothing, so the previous map stays on screen.
     */
    fun validarImagen(position: Int){
        val imagenRef = imagenRefNivel(position)
        if(imagenRef!=null){
            val idMedia = imagenRef.idMedia
            val realm = Realm.getDefaultInstance()
            var bd = realm.where(MediaBD::class.java).equalTo("id",idMedia).findFirst()
            if(bd!=null){
                if(File(bd.path).exists()){
                    Log.e("Existe", "el archivo shi" + File(bd.path))
                    colocarImagenNivel(File(bd.path))
                    imagenNivel=File(bd.path)
                }else{
                    Utilerias().readDataOK(object:MyCallback {
                        override fun onCallback(file: File) {
                            colocarImagenNivel(file)
                            imagenNivel=file
                        } },idMedia!!,context!!)
                }
            }else{
                Utilerias().readDataOK(object:MyCallback {
                    override fun onCallback(file: File) {
                        Log.e("onCallback", "Imagen descargada "+ file)
                        colocarImagenNivel(file)
                        imagenNivel=file

                    } },idMedia!!,context!!)
            }
        }
    }



    /**
     * Draws the level map once the container has been laid out, which is why the work runs in post
     * and reads height there. On tablets the scale is container height over 1700, so 850 px gives
     * 0.5.
     */
    fun colocarImagenNivel(file:File){
        var escalaImgMap=0.0
        linearMapeosEstacionamiento.post {
            height = linearMapeosEstacionamiento.height
            Log.e("height", height.toString()+"")
            escalaImgMap = height/1700.0

            var drawable:Drawable?=null
            try {
                // A decode failure is only logged; the container is still emptied below, and no
                // map view is added because drawable stays null.
                var mBitmap: Bitmap = BitmapFactory.decodeStream(FileInputStream(file))
                drawable = BitmapDrawable(mBitmap)
            }catch (e:Exception){
                Log.e("error",e.toString()+"")
            }
            linearMapeosEstacionamiento.removeAllViews()
            // Only mapeos whose unit belongs to the level are kept. A space's tap index is its
            // position in this filtered list, in the map's iteration order.
            arrayCoordenadas = ArrayList()
            val mapeos = mapeosNivel(selectedIndexNivel)


            mapeos?.forEach{
                Log.e("value", "${it.key} ${it.value.coordenadas} ${it.value.idUnidad}")
                if(esUnidadDelNivel(it.value.idUnidad)){
                    arrayCoordenadas.add(Mapping(it.value.coordenadas,it.value.idUnidad,"",""))
                }
            }

            if(drawable!=null){
                val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                // Half the scaled image width, subtracted from half the container width. For
                // example, width 1600, scale 0.5 and density 2 give 800, and a 1200 px container
                // gives 600 - 800 = -200, which is clamped to 0.
                mar =  ( drawable.intrinsicWidth * escalaImgMap * (metrics.density) ).toInt()/2
                mar = (linearMapeosEstacionamiento.width/2) - mar //mar de la izquierda
                Log.e("arrayCoordenadas", arrayCoordenadas.size.toString()+"")
                if(mar<0){
                    mar=0
                }
                val utilerias = Utilerias()
                // On phones the map height is scaled from the screen height instead
                if(!utilerias.isTabletDevice(context!!)) {
                    val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    wm.defaultDisplay.getMetrics(metrics)
                    // Example: a 2400 px screen gives 2400/4015 ≈ 0.598. An image 1000 px high at
                    // density 3 makes the container about 1793 px high, and the map starts at the
                    // left edge.
                    escalaImgMap = (screenHeigh/4015.toDouble())
                    val params = linearMapeosEstacionamiento.layoutParams
                    Log.e("avers", drawable.intrinsicHeight.toDouble().toString()+"  "+escalaImgMap +"   "+ metrics.density.toDouble())
                    params.height = (drawable.intrinsicHeight * escalaImgMap * (metrics.density)).toInt()
                    Log.e("params.height", params.height.toString())
                    linearMapeosEstacionamiento.layoutParams = params
                    mar=0
                }

                // A new map view is built on every draw, with this fragment as the tap listener
                // and idsMarcados passed for the marked units.
                vmZoom = MapeoEstacionamiento(activity!!, this)
                vmZoom.escala = escalaImgMap
                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, 0.0, 0.0, mar, idsMarcados)
                linearMapeosEstacionamiento.addView(vmZoom)
            }

        }

    }

    /**
     * Receives the tap index into arrayCoordenadas, shows the card and share button, and refreshes
     * the send button. The unit is looked up in adicionales; if it is not found, the labels keep
     * the previous unit's text.
     */
    override fun vistaMapaEventEstacionamiento(index: Int) {
        Log.e("index",index.toString()+"")
        habilitarEnviarA()
        Log.e("arrayCoordenadas", arrayCoordenadas[index].idUnidad+"")

        infoCajon.visibility=View.VISIBLE
        btnCompartirEst.visibility=View.VISIBLE
        if(adicionales!=null){

            adicionalSeleccionado= adicionales?.get(arrayCoordenadas[index].idUnidad)
            // On phones, scrolls so the card's bottom edge comes into view.
            scrollView?.let {
                Log.e("scrollView", "scrollView")
                it.smoothScrollTo(0, infoCajon.bottom)
            }
            adicionalSeleccionado?.let {
                lblNombre1.text=it.nombre
                lblStatus.text=it.status
                lblPrecio.text=Utilerias().obtenerDivisa(it.divisa,it.precio,desarrollo.divisa)
                mostrarUnidadRelacionada(adicionalSeleccionado!!.idUnidadRelacionada)
                // A found prototype sets both the image and imageRefProto. A missing one shows the
                // placeholder and clears imageRefProto. When the index itself is not loaded yet,
                // the image and imageRefProto are left unchanged.
                extAdicionales?.prototipos_idx?.let {
                    Log.e("adicional.idPrototipo", adicionalSeleccionado!!.idPrototipo)
                    val pro = it.get(adicionalSeleccionado!!.idPrototipo)
                    if(pro!=null){
                        Utilerias().colocarImagen(pro.imagenes,imgProto1,context!!)
                        imageRefProto=pro.imagenes
                    }else{
                        imageRefProto=null
                        Picasso.get().load(R.drawable.placeholder).into(imgProto1)
                        Log.e("proo","proto es null")
                    }

                }?:Log.e("prototipiento"," es null")
            }

        }

    }

    // The unit a space is assigned to, shown in lblUnidadRelacionada
    fun mostrarUnidadRelacionada(idUnidadRelacionada: String?){
        // Looks the unit up in the selected cluster's units. nombreComercial is preferred, with
        // nombre used when it is null. Null unidades leaves the label untouched. An unknown id
        // shows the unassigned text without changing visibility.
        clusterSeleccionado.unidades?.let {
            val unidadDetalle = it[idUnidadRelacionada]
            if (unidadDetalle != null) {
                lblUnidadRelacionada.visibility = View.VISIBLE
                lblUnidadRelacionada.text =
                        resources.getString(R.string.estaconamiento_asignado_unidad,
                                unidadDetalle.nombreComercial ?: unidadDetalle.nombre)

            } else {
                lblUnidadRelacionada.text =
                        resources.getString(R.string.adicionales_sin_asignar)
            }
        }
    }

    // The extras both modes of CotizadorEstacionamiento read: the level's units, the cluster and
    // the tapped unit's card
    fun intentCotizador(idUnidadEst: String): Intent {
        var intent:Intent = Intent(context,CotizadorEstacionamiento::class.java)
        // Only the spaces drawn on the current map are sent, serialised to JSON with Gson.
        val gsonCoor: String = Gson().toJson(arrayCoordenadas)
        intent.putExtra("arrayUnidadesResumen", gsonCoor)
        intent.putExtra("nivelSeleccionado",selectedIndexNivel)
        intent.putExtra("desarrollo",clusterSeleccionado)
        intent.putExtra("idUnidadEst",idUnidadEst)
        intent.putExtra("idDesarrollo",desarrollo.id)
        intent.putExtra("imagenNivel",imagenNivel.toString())
        intent.putExtra("lblNombre1",lblNombre1.text.toString())
        intent.putExtra("lblPrecio",lblPrecio.text.toString())
        intent.putExtra("lblUnidadRelacionada",lblUnidadRelacionada.text.toString())
        intent.putExtra("lblStatus",lblStatus.text.toString())
        return intent
    }

    // The cluster's position in CotizadorEstacionamiento's tower spinner, which lists every cluster by nombre
    fun posicionClusterCotizador() = desarrollo.clusters!!.values.sortedBy { it.nombre }.indexOfFirst { it.id == clusterSeleccionado.id }

    // What the parking section (EstacionamientosID) reads from its own levels and units instead
    open fun ordenClusters(): Comparator<Map.Entry<String, ClusterResumen>> = compareBy { it.value.nombre }

    /**
     * Default hooks read the map image and space coordinates straight from the level at that
     * position in niveles.
     */
    open fun imagenRefNivel(position: Int): ImagenRef? = niveles[position].imagenRef

    open fun mapeosNivel(position: Int): Map<String, Mapeo>? = niveles[position].mapeos

    /**
     * True only when the id is a key of the current level's adicionales, so spaces of other units
     * are not drawn.
     */
    open fun esUnidadDelNivel(idUnidad: String) = adicionales!=null && adicionales?.get(idUnidad)!=null

    /**
     * Shows the send button only when Servicios.urlRoot is set and the "datosCte" preferences hold
     * a non-empty correo. It then labels the button with the client's nombre and caches correo and
     * nombre for generarPDF.
     */
    fun habilitarEnviarA(){
        if(Servicios.urlRoot==null){
            btnEnviarA.visibility=View.GONE
        }else{
            val pref = activity!!.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val corr = pref.getString("correo", "")
            if(corr!!.isEmpty()){
                btnEnviarA.visibility=View.GONE
            }else{
                Log.e("CORREO", "Enviar a "+pref.getString("nombre", ""))
                btnEnviarA.setText(resources.getString(R.string.btn_enviar, pref.getString("nombre", "")))
                correoCte = pref.getString("correo", "")

                nombreCte=pref.getString("nombre", "")!!
                btnEnviarA.visibility=View.VISIBLE


            }

        }
    }


    /**
     * Builds a one-page PDF from the estacionamientos_pdf layout, copying the on-screen card
     * labels, cluster and level names. The prototype image is loaded from its stored path, and the
     * map is redrawn through UtilsEstacionamiento. It relies on imagenNivel and
     * adicionalSeleccionado already being set by a map draw and a tap.
     */
    private fun generarPDF(enviarAProspecto:Boolean) {
        var adapter = object : AbstractViewRenderer(context, R.layout.estacionamientos_pdf) {
            override fun initView(view: View?) {
                val lblNombre1:TextView = view!!.findViewById(R.id.lblNombre1)
                val lblStatus:TextView = view!!.findViewById(R.id.lblStatus)
                val lblUnidadRelacionada:TextView = view!!.findViewById(R.id.lblUnidadRelacionada)
                val lblPrecio:TextView = view!!.findViewById(R.id.lblPrecio)
                val imgProto1:ImageView = view!!.findViewById(R.id.imgProto1)
                val linearMapeosEstacionamiento:LinearLayout = view!!.findViewById(R.id.linearMapeosEstacionamiento)



                val typeface: Typeface =Typeface.createFromAsset(this@AdicionalesID.activity!!.assets, "fonts/Nexa-Light.otf")
                lblPrecio.setTypeface(typeface)
                lblNombre1.setTypeface(typeface)
                lblUnidadRelacionada.setTypeface(typeface)
                this@AdicionalesID.font2 =Typeface.createFromAsset(this@AdicionalesID.activity!!.assets, "fonts/nexa_bold-webfont.ttf")
                lblStatus.setTypeface(this@AdicionalesID.font2)


                val lblCluster = view!!.findViewById<TextView>(R.id.lblCluster)
                val lblNivel = view!!.findViewById<TextView>(R.id.lblNivel)

                lblCluster.text=clusters[selectedIndexCluster].nombre
                lblNivel.text=niveles[selectedIndexNivel].nombre

                Log.e("eeeeeee", "afasdf   "+ this@AdicionalesID.lblNombre1.text)
                lblNombre1.text=this@AdicionalesID.lblNombre1.text
                lblStatus.text=this@AdicionalesID.lblStatus.text
                // An empty related-unit label on screen hides the line in the PDF rather than
                // printing a blank row.
                if(this@AdicionalesID.lblUnidadRelacionada.text.isEmpty()){
                    lblUnidadRelacionada.visibility= View.GONE
                }else{
                    lblUnidadRelacionada.visibility= View.VISIBLE
                    lblUnidadRelacionada.text=this@AdicionalesID.lblUnidadRelacionada.text

                }
                lblPrecio.text=this@AdicionalesID.lblPrecio.text

                if(imageRefProto!=null){
                    val bd = Utilerias().consultaBD(imageRefProto)
                    if(bd!=null){
                        imgProto1.setImageBitmap(BitmapFactory.decodeFile(File(bd.path).absolutePath))
                    }
                }

                var ut= UtilsEstacionamiento()
                // Reuses the container height measured on screen, so the PDF map matches the scale
                // of the last draw.
                ut.colocarImagenNivelPDF(imagenNivel!!,linearMapeosEstacionamiento,height,
                        niveles[selectedIndexNivel].mapeos,selectedIndexNivel,clusterSeleccionado,this@AdicionalesID.activity,this@AdicionalesID.context,screenHeigh,adicionalSeleccionado!!.id)

            }
        }

        adapter.setReuseBitmap(true)

        var document = PdfDocument(context)
        document.addPage(adapter)
        // The page renders at 2115 x 1500 in landscape A4 and is saved as "Estacionamiento" in the
        // app's external files directory.
        document.setRenderWidth(2115)
        document.setRenderHeight(1500)
        document.setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
        document.setProgressTitle(R.string.titulo)
        document.setProgressMessage(R.string.subtitulo)
        document.setFileName("Estacionamiento")
        document.setSaveDirectory(context!!.getExternalFilesDir(null))
        document.setInflateOnMainThread(false)
        document.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                // Emailing needs correoCte, which only habilitarEnviarA sets; without it nothing
                // happens.
                if (enviarAProspecto) {
                    if (correoCte != null) {
                        var prospecto = EnviarAProspecto()
                        var body="¡Hola "+nombreCte+" !" +
                                " <br>" +
                                "<br>" +
                                "Te hago llegar adjunto el estacionamiento de tu interés: <br>" +
                                "<br>" +
                                "Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>Saludos, <br><br><br>"
                        prospecto.enviarCorreo2(file, correoCte!!, "Estacionamiento", body, null, activity!!)
                    }
                } else {
                    // The share path copies the file to Downloads/Estacionamiento.pdf, replacing
                    // any earlier copy. It builds a content URI with the package name as
                    // FileProvider authority and offers it through a chooser.
                    val newFile = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    .toString() + "/Estacionamiento.pdf"
                    )

                    val inputStream = FileInputStream(file)
                    Log.e("firstAudio", newFile.toString())
                    FileUtils.copyInputStreamToFile(inputStream, newFile)
                    val uri = FileProvider.getUriForFile(context!!, context!!.packageName,
                            newFile)

                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "application/pdf"
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.putExtra(Intent.EXTRA_TEXT, "Estacionamiento")
                    // Installs a VmPolicy built with no detections before starting the chooser.
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    startActivity(Intent.createChooser(intent, "Compartir Estacionamiento"))
                }
            }

            // Any rendering failure only shows a toast; nothing is saved or sent.
            override fun onError(e: Exception) {
                Toast.makeText(context, R.string.error_generar_pdf, Toast.LENGTH_LONG).show()
            }
        })
        document.createPdf(activity)
    }

    /**
     * Removes all three snapshot listeners, since their callbacks write to fields and views of
     * this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        registroCluster?.remove()
        registroNiveles?.remove()
        registroIndices?.remove()
    }

    /**
     * Holds the development stored just before the quote screen starts; it is shared at class
     * level and outlives this fragment.
     */
    companion object {
        var desarrolloDetalleEstatico: DesarrolloDetalle?=null
    }


}
