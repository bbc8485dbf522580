/*
 * Shows one development's screens inside a navigation drawer, driven by a live Firestore document.
 * onCreate subscribes to Corporativos/{corporativo}/Desarrollos/{idDesarrollo}, and the first
 * snapshot with data fills desarrollo and calls crearMenu. crearMenu gathers the active menu
 * entries, styles them from the Desarrollos.corporativo assets, may load a MediaBD record from
 * Realm, and hands everything to adapterMenu. adapterMenu sorts the entries, opens the section at
 * index 1 and turns each later tap into a fragment created by reflection from its storyboardID,
 * which addFragment then shows. The settings dialog stores language and area units in the
 * "Configuracion" preferences and announces the change with a sticky EventBus message, and
 * onDestroy releases the listener and any Realm instance crearMenu opened.
 */
package cajon

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.creageek.segmentedbutton.SegmentedButton
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

import elvovo.Desarrollos

import io.realm.Realm

import menu_principal.AdapterMenu
import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo

import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.MediaBD
import modelo.MenuItem23

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus

import secciones.disponibilidad.MensajeBus

import utilerias.Utilerias

class CajonActivity : AppCompatActivity() {

    lateinit var drawerLayout: DrawerLayout
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var linearDrawer:LinearLayout
    lateinit var lblTitulo:TextView
    /**
     * Stays null until the first snapshot with data arrives; the listener uses that null to tell
     * the first snapshot from later updates, and later steps assert it with !!.
     */
    var desarrollo:DesarrolloDetalle? = null
    lateinit var adapter: AdapterMenu
    /**
     * The fragment most recently placed by addFragment; refreshed copies of desarrollo are pushed
     * to it.
     */
    var fragmentDesarrollo: FragmentDesarrollo? = null
    lateinit var imgAbrirListado:ImageView
    lateinit var imgConfiguracion:ImageView
    lateinit var toolbar:Toolbar
    /**
     * Set only when the DisponibilidadID section is chosen; the settings dialog reads it to decide
     * whether the language row is shown and wired.
     */
    var configuracionesDisponibles:ConfiguracionesDisponibles? = null
    lateinit var lblNombre:ImageView
    /**
     * Handle for the Firestore listener, removed in onDestroy so snapshots stop arriving once the
     * activity is gone.
     */
    var registroDesarrollo: ListenerRegistration? = null
    var realm: Realm? = null
    companion object {
        /**
         * Index of the highlighted menu row. It lives in the companion, so it is shared by every
         * instance of this activity and outlives each one; it starts at 1, the section adapterMenu
         * opens first.
         */
        var itemSeleccionado = 1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tablets are locked to landscape and all other devices to portrait, before the layout is
        // inflated.
        if(Utilerias().isTabletDevice(applicationContext)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }else{
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.cajon_activity)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The visible title is shown in lblTitulo, so the action bar's own title is cleared.
        supportActionBar!!.title = ""
        toolbar.setNavigationIcon(R.drawable.menu)
        drawerLayout = findViewById(R.id.drawerLayout)
        lblTitulo = findViewById(R.id.lblTitulo)
        linearDrawer = findViewById(R.id.linearDrawer)
        imgAbrirListado = findViewById(R.id.imgAbrirListado)
        imgConfiguracion = findViewById(R.id.imgConfiguracion)

        // Both toolbar icons start hidden, and only choosing the DisponibilidadID section can show
        // them again.
        imgAbrirListado.visibility = View.GONE
        imgConfiguracion.visibility = View.GONE

        lblNombre = findViewById(R.id.lblNombre)
        imgAbrirListado.setOnClickListener { }
        val id = intent.getStringExtra("idDesarrollo")

        val db = FirebaseFirestore.getInstance()
        // The path is built from the stored corporativo and the idDesarrollo extra of the
        // launching intent. The listener fires once with the current document and again on every
        // change until it is removed.
        registroDesarrollo = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(id).addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(value: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                // On a listen error the snapshot is ignored and desarrollo keeps its last value.
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return
                }
                // A snapshot of a document that does not exist has null data and is skipped, so
                // the menu is not built until the document exists.
                if(value!!.data != null) {
                    // Only the first snapshot with data builds the menu and the first fragment.
                    // Later snapshots go to the fragment shown at the time, if crearMenu opened
                    // one.
                    if(desarrollo==null) {
                        desarrollo = value.toObject(DesarrolloDetalle::class.java)
                        desarrollo!!.id = id

                        crearMenu()
                    }else{
                        desarrollo = value.toObject(DesarrolloDetalle::class.java)

                        if(desarrollo!=null) {
                            desarrollo!!.id = id

                            // Only the current fragment receives the refreshed object; fragments
                            // already replaced keep the copy they were given.
                            fragmentDesarrollo?.actualizaDesarrollo(desarrollo!!)
                        }else{
                            Log.e("Error ","Desarrollo NO encontrado")
                        }
                    }
                }
            }
        })

        imgConfiguracion.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Settings are read fresh each time the dialog opens; lenguaje and meidaM2 start
                // from the stored values and change only in memory until aceptar is tapped.
                val preferencias = getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                val edit=preferencias.edit()
                var lenguaje = preferencias.getString("idioma","es")
                val dialog =
                    Dialog(this@CajonActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so the dialog closes only through aceptar, which also saves.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.alert_configuracion)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
                val config_lyt_idioma = dialog.findViewById(R.id.alert_config_lyt_idioma)as LinearLayout
                val lblTitulo = dialog.findViewById(R.id.alert_config_lblTitulo) as TextView
                val lblidioma = dialog.findViewById(R.id.alert_config_lblidioma) as TextView
                val idioma = dialog.findViewById(R.id.alert_config_idioma) as SegmentedButton
                val medidas = dialog.findViewById(R.id.alert_config_medidas) as SegmentedButton
                val espanol = dialog.findViewById(R.id.alert_config_idioma_uno) as RadioButton
                val ingles = dialog.findViewById(R.id.alert_config_idioma_dos) as RadioButton
                val mtos = dialog.findViewById(R.id.alert_config_mtos) as RadioButton
                val ft = dialog.findViewById(R.id.alert_config_ft) as RadioButton
                val aceptar = dialog.findViewById(R.id.alert_config_aceptar) as TextView
                val txtMedida = dialog.findViewById(R.id.txtMedida) as TextView
                var meidaM2=preferencias.getBoolean("medida",true)
                val fuente = Typeface.createFromAsset(assets, "fonts/Nexa-Light.otf")
                lblTitulo.typeface = fuente;
                lblidioma.typeface = fuente;
                espanol.typeface = fuente;
                ingles.typeface = fuente;
                aceptar.typeface = fuente;
                txtMedida.typeface = fuente;
                mtos.typeface = fuente;
                ft.typeface = fuente;
                // Without configuracionesDisponibles the language row keeps its layout visibility
                // and the language segment is neither preset nor listened to, so lenguaje is saved
                // back unchanged.
                if (configuracionesDisponibles!=null){
                    if (configuracionesDisponibles!!.permiteCambiarIdiomaCotizador){
                        config_lyt_idioma.visibility=View.VISIBLE

                    }
                    if (preferencias.getString("idioma","es")=="es"){
                        idioma.check(espanol.id)
                    }else{
                        idioma.check(ingles.id)
                    }
                    // Remember the chosen language until the dialog is accepted
                    idioma.onSegmentChecked {
                        lenguaje = if (it.id == espanol.id) "es" else "en"
                    }
                }
                // A stored true checks mtos, and with no stored value the default true checks it
                // as well.
                if (preferencias.getBoolean("medida",true)){
                    medidas.check(mtos.id)
                }else{
                    medidas.check(ft.id)
                }
                medidas.onSegmentChecked {
                    Log.e("creageek:segmented", "Segment ${it.text} checked")
                    // Only a segment whose text is exactly "m2" stores true; a segment with any
                    // other text stores false.
                    meidaM2 = it.text == "m2"
                }
                aceptar.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Both values are written on every accept, even when neither changed.
                        edit.putString("idioma",lenguaje).apply()
                        edit.putBoolean("medida",meidaM2).apply()
                        dialog.dismiss()
                        // Posted as sticky, so a subscriber that registers after this post still
                        // receives the MensajeBus(7) notice.
                        EventBus.getDefault().postSticky(MensajeBus(7))
                    }

                })
                dialog.show()
            }
        })


    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (::drawerToggle.isInitialized && drawerToggle.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    fun crearMenu(){

        // drawerToggle is only assigned here, so onOptionsItemSelected leaves it alone until the
        // first snapshot has arrived.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close){

        }
        var recyclerView = findViewById<RecyclerView>(R.id.listaCajon)
        var arrayMenu = ArrayList<MenuItem23>()

        // The corporativo logo is drawn into lblNombre when one is set; otherwise the view keeps
        // the image from the layout.
        Desarrollos.corporativo?.let {
            it.imagen?.imagenLogo?.let {

                Log.e("imagenFondo.imagenLogo", it.idMedia.toString())
                Utilerias().colocarImagen(it,lblNombre,applicationContext)
            }?: kotlin.run {
                Log.e("null","imagen")
            }
        }


        // Each active entry becomes a row, except storyboardID "MREAmenidadesID", which never
        // reaches the drawer. The entry's icono is a key into the corporativo's assets.menu map,
        // which supplies the icon name and, when present, its hex colour; entries without a match
        // keep MenuItem23's own values.
        desarrollo!!.menu?.run {
            for (it in this) {
                if (it.value.activo){
                    if(it.value.storyboardID != "MREAmenidadesID") {
                        Log.e("titulin", it.value.icono + "  " + it.value.storyboardID)
                        var item = MenuItem23(it.value)
                        it.value.icono?.let {
                            Desarrollos.corporativo?.assets?.menu?.get(it)?.let {

                                Log.e("nombre_icon", it.icono.toString())
                                Log.e("nombre_icon", it.nombre.toString())

                                item.nombreIcon = it.icono

                                it.color?.let {
                                    item.colorIcon = it.hexColor
                                }

                            }
                        }
                        arrayMenu.add(item)
                    }
                }
            }
        }
        // The drawer header image is looked up only when the corporativo has an assets.paquete;
        // its idMedia selects the MediaBD row, and findFirst yields null if no row matches. If
        // Desarrollos.corporativo itself is null, none of these branches runs and adapterMenu is
        // never called.
        Desarrollos.corporativo?.let {
            it.assets?.let {
                it.paquete?.let {
                    Log.e("paquete","heyyy "+it.idMedia)

                    Realm.init(applicationContext)
                    // Kept open while the adapter shows media, and closed in onDestroy.
                    realm = Realm.getDefaultInstance()
                    var media = realm!!.where(MediaBD::class.java).equalTo("id",it.idMedia).findFirst()



                    adapterMenu(arrayMenu,media,recyclerView)

                }?: kotlin.run {
                    Log.e("paquete","heyyy na")

                    adapterMenu(arrayMenu,null,recyclerView)
                }
            }?: kotlin.run {
                Log.e("paquete","heyyy ñe")

                adapterMenu(arrayMenu,null,recyclerView)
            }
        }
    }

    fun adapterMenu(arrayMenu: ArrayList<MenuItem23>, file: MediaBD?, recyclerMenu:RecyclerView){
        // Rows are ordered by ascending posicion; for example posicion 3, 1, 2 gives rows 1, 2, 3.
        // The row sorted first, at index 0, acts as an exit: tapping it finishes the activity.
        val sortedList =arrayMenu.sortedWith(compareBy<MenuItem23> { it.posicion }.thenBy { it.posicion })
        val listener = object : ClickListenerMenu {
            override fun onClick(vista: View, position: Int) {
                if (position > 0) {
                    // Storing the index and refreshing the adapter moves the highlight before the
                    // drawer closes.
                    itemSeleccionado = position
                    adapter.notifyDataSetChanged()
                    drawerLayout.closeDrawer(linearDrawer)

                    // The list item itself is rewritten, so from this tap on the row opens
                    // DisponibilidadID.
                    if (sortedList[position].storyboardID == "DisponibilidadHRZID") {
                        sortedList[position].storyboardID = "DisponibilidadID"
                    }
                    if (sortedList[position].storyboardID == "DisponibilidadID") {
                        imgAbrirListado.visibility = View.VISIBLE
                        desarrollo?.let {
                            it.configuracionesDisponibles?.let {
                                if (it.permiteCambiarIdiomaCotizador){
                                    imgConfiguracion.visibility = View.VISIBLE
                                    // Assigned in both branches, so the dialog always reads the
                                    // settings of this development.
                                    configuracionesDisponibles = it
                                }else{
                                    imgConfiguracion.visibility = View.GONE
                                    configuracionesDisponibles = it
                                }
                            }
                        }

                    }else{
                        imgAbrirListado.visibility = View.GONE
                        imgConfiguracion.visibility = View.GONE
                    }

                    Log.e("secciones","secciones."+sortedList[position].storyboardID)

                    // The class name is "secciones." plus the storyboardID, so DisponibilidadID
                    // loads secciones.DisponibilidadID; that class must exist, have a public
                    // no-argument constructor and extend FragmentDesarrollo, or this line throws.
                    var fragment =
                        Class.forName("secciones." + sortedList[position].storyboardID).newInstance() as FragmentDesarrollo
                    fragment.desarrollo = desarrollo!!
                    lblTitulo.text = sortedList[position].titulo

                    sortedList[position].galeriaKey?.let {
                        val bundle = Bundle()
                        bundle.putString("galeriaKey", it)
                        fragment.arguments = bundle

                    }

                    // A fresh bundle replaces the arguments here, so an EsferasID fragment gets
                    // only the matterport flag, which is true just when the row's titulo is
                    // exactly "Matterport".
                    if (sortedList[position].storyboardID == "EsferasID") {

                        if (sortedList[position].titulo == "Matterport") {
                            val bundle = Bundle()
                            bundle.putBoolean("matterport", true)
                            fragment.arguments = bundle
                        }else{
                            val bundle = Bundle()
                            bundle.putBoolean("matterport", false)
                            fragment.arguments = bundle
                        }
                    }

                    addFragment(fragment)
                }else{

                    finish()
                }
            }
        }
        adapter =
            AdapterMenu(
                file,
                sortedList,
                listener,
                applicationContext
            )
        // The screen opens on index 1, matching the default itemSeleccionado. With fewer than two
        // items there is no section to open, and only the menu is shown.
        if (sortedList.size > 1) {
            lblTitulo.text = sortedList[1].titulo

            // This first fragment gets no arguments, so a galeriaKey or matterport flag on row 1
            // takes effect only when the row is tapped.
            var fragment =
                Class.forName("secciones." + sortedList[1].storyboardID).newInstance() as FragmentDesarrollo
            fragment.desarrollo = desarrollo!!
            addFragment(fragment)
        }
        recyclerMenu.layoutManager = LinearLayoutManager(applicationContext)
        recyclerMenu.adapter = adapter
    }
    /**
     * Recording the fragment first lets the snapshot listener forward later updates to it. replace
     * swaps out whatever frameLayout held, tags the fragment with its simple class name, and
     * commit runs the transaction later on the main thread.
     */
    private fun addFragment(fragment: FragmentDesarrollo) {
        Log.e("addFragment","addFragment")
        fragmentDesarrollo = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment, fragment.javaClass.simpleName).commit()

    }

    /**
     * Both handles can still be null if no snapshot listener was set or no paquete was found; the
     * safe calls skip them then.
     */
    override fun onDestroy() {
        registroDesarrollo?.remove()
        realm?.close()
        super.onDestroy()
    }
}
