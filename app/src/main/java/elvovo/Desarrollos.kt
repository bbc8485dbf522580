/*
 * Runs the landscape home screen for a signed-in user. It shows the selected corporate's
 * background, logo and cover pager, and has buttons to download developments, switch corporate,
 * open the about, leads, access and bug-report screens, and sign out. onCreate wires the views and
 * calls consultaCorporativo, which keeps a Firestore snapshot listener on the stored corporate and
 * from each update calls consultaRoles; that method listens to the user's role document and fills
 * desarrolloPermiso, the developments the download dialog offers. obtenerCorporativos reads the
 * user document once to set usuarioActual and the access and bug-report rows. Picking another
 * corporate saves it and goes through obtenerRol and abrirApp, which restart the corporate
 * listener. Downloads run in the DescargaBackground service, which is started with a JSON list of
 * ids, and ProgressReceiver turns its broadcasts into the progress bar and the descargando flag.
 */
package elvovo

import acceso.Acceso

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.aakira.compoundicontextview.CompoundIconTextView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import descarga.DescargaBackground

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm

import java.util.ArrayList
import java.util.LinkedHashMap

import login.AdapterCoroprativo
import login.Login

import modelo.Colores
import modelo.Corporativo
import modelo.Desarrollo
import modelo.DesarrolloResumen
import modelo.ListaCorporativo
import modelo.MediaBD
import modelo.Portada
import modelo.Roles
import modelo.Usuario

import mx.valrofen.R

import nosotros.Nosotros

import registro.LeadsListado

import remoto.Servicios

import brirabex.ReportarBug

import utilerias.DescargaMenu
import utilerias.Message
import utilerias.PantallaLimiteMemoria
import utilerias.Utilerias
import utilerias.UtileriasFirebase

/**
 * Implements VistaDesarrollo so the download dialog's adapter, which receives this activity, can
 * report taps on rows through vistaDesarrollo.
 */
class Desarrollos : AppCompatActivity(), VistaDesarrollo
{

    // Adapter of the download dialog's list, built again each time mostrarListadoDesarrollos opens
    // the dialog.
    var adapter: AdapterDesarrollos? = null
    // Ids chosen in the download dialog. vistaDesarrollo toggles entries, opening or cancelling
    // the dialog clears the list, and the Download button sends it to the service as JSON.
    var arrayDesarrollosDescarga = ArrayList<String>()
    // Developments the current role may see, keyed by development key. consultaRoles fills it, and
    // only mostrarListadoDesarrollos reads it. The LinkedHashMap keeps insertion order, so the
    // dialog lists rows in the order consultaRoles added them.
    var desarrolloPermiso: MutableMap<String, DesarrolloResumen> = LinkedHashMap<String, DesarrolloResumen>()
    // Rows of the download dialog, rebuilt from desarrolloPermiso each time the dialog opens.
    lateinit var arrDesarrollos : ArrayList<Desarrollo>
    // Cover list whose size bounds fachadaSeleccionada. It is created empty in the signed-in
    // branch of onCreate, before any prev/next tap can read it.
    lateinit var arrPortadas : ArrayList<Portada>
    lateinit var imgFondo : ImageView
    lateinit var linearDescarga : LinearLayout
    lateinit var imgLogo : ImageView
    lateinit var imgPortadaDesa  : ImageView
    lateinit var imgLogoDesarrollox  : ImageView
    lateinit var lblTituloDesa  : TextView
    lateinit var includePortada : RelativeLayout
    lateinit var lblCorporativoActual : TextView
    lateinit var relaAcceso : RelativeLayout
    var txtCRM : TextView? = null
    lateinit var imgPrev : ImageView
    lateinit var imgNext : ImageView
    // Index of the cover shown in mPager. lanzarDerecha and lanzarIzquierda keep it between 0 and
    // arrPortadas.size-1, and the pager's onPageSelected sets it on swipes.
    var fachadaSeleccionada : Int = 0
    lateinit var recyclerDesarrollos : RecyclerView
    // Receiver for the download broadcasts. onPostCreate registers it, and onDestroy unregisters
    // it only when it was created.
    lateinit var rcv: ProgressReceiver
    lateinit var filter: IntentFilter
    lateinit var barProgreso : ProgressBar
    lateinit var imgCambioCorp: ImageView
    lateinit var imgDesarrollosDownload: ImageView
    // True from the moment a download service is started until progress reaches 100 or memory runs
    // out. While it is true, the download icon shows a toast instead of opening the dialog.
    var descargando = false
    var layoutManager: RecyclerView.LayoutManager? = null
    // Set only from a corporate snapshot that has urlReporteBugs. obtenerCorporativos checks
    // isInitialized before it shows the bug-report row.
    lateinit var urlReporteBugs: String
    // Role id used for the Roles sub-document. It comes from the intent extra "rol" or from the
    // "rolesUser" preferences.
    var rol = ""
    lateinit var relaReporteBug: RelativeLayout
    var lblNosotros: CompoundIconTextView? = null
    var lblRegistro: TextView? = null
    // Profile of the signed-in user, or a locally built guest profile. It is assigned only inside
    // the asynchronous read in obtenerCorporativos.
    lateinit var usuarioActual: Usuario
    // The current corporate's and role's snapshot listeners, removed when they are replaced and
    // in onDestroy.
    var registroCorporativo: ListenerRegistration? = null
    var registroRoles: ListenerRegistration? = null
    // Second listener on the same role document, handled by ConsultaRolesListener. consultaRoles
    // replaces it on each call.
    var registroPortadas: ListenerRegistration? = null
    // Registered once after onCreate and unregistered in onDestroy, so a download that ends while
    // another screen is in front still ends the download state here.
    override fun onPostCreate(savedInstanceState: Bundle?)
    {
        super.onPostCreate(savedInstanceState)
        filter = IntentFilter()
        filter.addAction(DescargaBackground.ACTION_PROGRESO)
        filter.addAction(DescargaBackground.ACTION_FIN)
        filter.addAction(DescargaBackground.ACTION_SIN_MEMORIA)
        // The three actions in the filter are the three branches ProgressReceiver tells apart.
        rcv = ProgressReceiver()
        registerReceiver(rcv, filter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen and landscape are set before setContentView, so the layout is inflated in its
        // final window mode.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        setContentView(R.layout.activity_desarrollos)

        // mPager lives in the companion object, and consultaCorporativo adds a page listener to
        // it, so it must be assigned before that call further down.
        mPager = findViewById<ViewPager>(R.id.pager)
        imgFondo = findViewById<ImageView>(R.id.imgFondo)
        imgLogo = findViewById<ImageView>(R.id.imgLogo)
        imgPortadaDesa = findViewById(R.id.imgPortadaDesa)
        imgLogoDesarrollox = findViewById(R.id.imgLogoDesarrollox)
        lblTituloDesa = findViewById(R.id.lblTituloDesa)
        includePortada = findViewById(R.id.include_portada)
        // The cover panel starts hidden.
        includePortada.visibility = View.GONE
        lblCorporativoActual = findViewById(R.id.lblCorporativoActual)
        imgCambioCorp = findViewById(R.id.imgCambioCorp)
        relaAcceso = findViewById(R.id.relaAcceso)
        relaReporteBug = findViewById(R.id.relaReporteBug)

        // Both rows start hidden. The bug row appears only when a report URL and the user's
        // permission are both known, and the access row appears from obtenerCorporativos when the
        // user type is not Broker.
        relaReporteBug.visibility = View.GONE
        relaAcceso.visibility = View.GONE

        val imgBug = findViewById<ImageView>(R.id.imgBug)

        // The icon and the row open the same screen, passing the corporate's report URL.
        imgBug.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@Desarrollos, ReportarBug::class.java).putExtra("urlReporteBugs",urlReporteBugs))
            }
        })
        relaReporteBug.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@Desarrollos, ReportarBug::class.java).putExtra("urlReporteBugs",urlReporteBugs))
            }
        })

        // Sets the default font for views inflated through the ViewPump wrapper that
        // attachBaseContext installs.
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Nexa-Light.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )).build())

        // Tapping the label or the icon reads the user again with validarCorp true, which opens
        // the chooser only when the user has more than one corporate.
        lblCorporativoActual.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                obtenerCorporativos(true)
            }
        })

        imgCambioCorp.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                obtenerCorporativos(true)
            }
        })

        val utileriasFirebase = UtileriasFirebase()
        utileriasFirebase.obtenerVersionApp(applicationContext, this@Desarrollos)

        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        // Only a signed-in user gets the full setup. Without one, the else branch clears the
        // client data and goes to Login.
        if (user != null)
        {
            val utilerias = Utilerias()
            utilerias.cerrarSesion(user.uid, this@Desarrollos)

            arrPortadas = ArrayList<Portada>()
            findViewById<ImageView>(R.id.imgCerrarSesion).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    cerrarSesion()
                }
            })

            linearDescarga = findViewById(R.id.linearDescarga)
            findViewById<TextView>(R.id.lblAceptar).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    linearDescarga.visibility = View.GONE
                }
            })

            barProgreso = findViewById(R.id.barProgreso)
            // INVISIBLE keeps the bar's layout space until a download starts.
            barProgreso.visibility = View.INVISIBLE

            linearDescarga.visibility = View.GONE
            barProgreso.progressDrawable.setColorFilter(
                Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN)

            // Runs after barProgreso and linearDescarga are assigned, because the dialog it may
            // open starts a download that resets the bar.
            cargarDesarrollosNODescargados()

            imgDesarrollosDownload = findViewById<ImageView>(R.id.imgDesarrollosDownload)
            imgDesarrollosDownload.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    // Only one download runs at a time. While descargando is set, the dialog is
                    // not offered.
                    if (!descargando)
                    {
                        mostrarListadoDesarrollos(this@Desarrollos, applicationContext)
                    }
                    else
                    {
                        Toast.makeText(applicationContext, resources.getString(R.string.home_descarga_actual), Toast.LENGTH_SHORT).show()
                    }
                }
            })

            imgPrev = findViewById(R.id.imgPrev)
            imgNext = findViewById(R.id.imgNext)

            imgNext.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    lanzarDerecha()
                }
            })

            imgPrev.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    lanzarIzquierda()
                }
            })

            val u = Utilerias()

            u.obtenerCorporativo(applicationContext)

            val imgNosotros = findViewById<ImageButton>(R.id.imgNosotros)
            imgNosotros!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // The about screen opens only when a corporate snapshot has arrived and it has
                    // nosotrosUrl. An empty url shows an alert, and any other url is passed on
                    // with its esUrlExterna flag.
                    val c = corporativo
                    if (c != null)
                    {
                        val nosotrosUrl = c.nosotrosUrl
                        if (nosotrosUrl != null)
                        {
                            if (nosotrosUrl.url.length == 0)
                            {
                                val msg = Message()
                                msg.alerta(this@Desarrollos, resources.getString(R.string.error_error), resources.getString(R.string.error_no_existe_contenido), resources.getString(R.string.btn_aceptar))
                            }
                            else
                            {
                                startActivity(Intent(this@Desarrollos, Nosotros::class.java).putExtra("nosotros",nosotrosUrl.url).putExtra("esUrlExterna",nosotrosUrl.esUrlExterna))
                            }

                        }
                    }


                }
            })

            val imgRregistro = findViewById<ImageButton>(R.id.imgRregistro)
            imgRregistro!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    val c = corporativo
                    // usuarioActual is lateinit and is filled asynchronously by
                    // obtenerCorporativos, so a tap before that read completes does nothing.
                    if (c != null && ::usuarioActual.isInitialized)
                    {
                        Log.e("tipoUsuario", usuarioActual.tipo.toString())
                        startActivity(Intent(this@Desarrollos, LeadsListado::class.java).putExtra("tipoUsuario",usuarioActual.tipo).putExtra("configCRM", c.configCRM).putExtra("esCotizador", false))
                    }

                }
            })

            val imgAcceso = findViewById<ImageButton>(R.id.imgAcceso)
            imgAcceso!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // Access opens only when the loaded corporate has configCRM. Otherwise the tap
                    // does nothing.
                    val i = Intent(this@Desarrollos, Acceso::class.java)
                    val corp = corporativo
                    if (corp != null)
                    {
                        val configCRM = corp.configCRM
                        if (configCRM != null)
                        {
                            i.putExtra("configCRM", configCRM)
                            startActivity(i)
                        }

                    }
                }
            })

            // Only the shared build shows the currently selected corporate
            if ("QbvbEmm9VpGLTVmrvgi7".equals("Shared", true))
            {
                lblCorporativoActual.text = u.obtenerCorporativo(applicationContext)
            }

            // consultaCorporativo and obtenerCorporativos both finish asynchronously in either
            // order. That is why each side checks the other's lateinit value before it shows the
            // bug-report row.
            consultaCorporativo()

            // The nullable labels are skipped by the safe calls while they are null.
            val typeFace: Typeface = Typeface.createFromAsset(getAssets(),  "fonts/Nexa-Light.otf")

            lblNosotros?.setTypeface(typeFace)
            lblRegistro?.setTypeface(typeFace)
            txtCRM?.setTypeface(typeFace)
            lblTituloDesa.setTypeface(typeFace)

            // false means the user's document is read here without opening the corporate chooser.
            obtenerCorporativos(false)

            validarPermiso()

        }
        else
        {
            // No user is signed in
            val u = Utilerias()
            // With no signed-in user, stored client data is cleared and the activity hands over to
            // Login and finishes.
            u.borrarDatosCte(applicationContext)

            startActivity(Intent(this, Login::class.java))
            finish()
        }

    }

    // Requests WRITE_EXTERNAL_STORAGE through Dexter. Neither a grant nor a denial changes
    // anything on this screen, and when a rationale is due the request simply continues without
    // showing one.
    private fun validarPermiso() {
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .check()
    }

    // Listens to Corporativos/<stored corporate id> and rebuilds the screen on every change. Each
    // call replaces the previous snapshot listener and adds another page-change listener on mPager.
    fun consultaCorporativo()
    {
        Log.e("vamo_consulta", Utilerias().obtenerCorporativo(applicationContext))
        // The Firebase app is initialized before FirebaseFirestore.getInstance, which needs a
        // default app.
        FirebaseApp.initializeApp(applicationContext)
        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext))

        // Removing the previous registration first keeps only one corporate listener active when
        // this method is called again from abrirApp.
        registroCorporativo?.remove()
        registroCorporativo = docRef.addSnapshotListener(object : com.google.firebase.firestore.EventListener<DocumentSnapshot> {
            override fun onEvent(snapshot: DocumentSnapshot?,
                                 e: FirebaseFirestoreException?) {
                // On a listen error the event is only logged, and the screen keeps whatever it
                // last showed.
                if (e != null) {
                    Log.e("", "Listen faiasdled!", e)
                    return
                }
                // A snapshot with no data means the document does not exist, and nothing on the
                // screen is changed.
                if (snapshot != null && snapshot.data != null) {
                    // Stores the corporate in the companion object, where the click handlers and
                    // mostrarListadoDesarrollos read it.
                    corporativo = snapshot.toObject(Corporativo::class.java)
                    if (corporativo == null)
                    {
                        Log.e("Corporativo", "Nullll")
                    }
                    else
                    {
                        val corp = corporativo
                        if (corp != null)
                        {
                            // The bug row needs both this URL and
                            // usuarioActual.permiteReportarBugs. A snapshot without a URL hides
                            // the row again.
                            if (corp.urlReporteBugs != null)
                            {
                                urlReporteBugs = corp.urlReporteBugs!!
                                Log.e("urlReporteBugs",urlReporteBugs)
                                if (::usuarioActual.isInitialized && usuarioActual.permiteReportarBugs!!)
                                {
                                    relaReporteBug.visibility = View.VISIBLE
                                }
                            }
                            else
                            {
                                relaReporteBug.visibility = View.GONE
                            }

                            if (corp.configEmailServices != null)
                            {
                                val configEmailServices = corp.configEmailServices
                                Log.e("urlRoot", configEmailServices!!.urlRoot.toString())
                                // These values are written into Servicios, so every later call
                                // that reads urlRoot or urlPDFs uses the latest corporate
                                // snapshot.
                                Servicios.urlRoot = configEmailServices!!.urlRoot
                                Servicios.urlPDFs = configEmailServices!!.urlPDFs
                            }

                            if (corp.configCRM != null)
                            {
                                val configCRM = corp.configCRM
                                Log.e("configCRM", configCRM!!.authorizeUri.toString())
                            }

                            if (corp.nosotrosUrl != null)
                            {
                                val nosotrosUrl = corp.nosotrosUrl
                                Log.e("nosotrosUrl", nosotrosUrl!!.esUrlExterna.toString())
                            }

                            Log.e("mostrarLogoDesarrollos", corp.mostrarLogoDesarrollos.toString())

                            val assets = corp.assets
                            // The asset package is handed to DescargaMenu on every snapshot that
                            // carries one.
                            if (assets != null && assets.paquete != null)
                            {
                                val paquete = assets.paquete
                                Log.e("paquete", paquete!!.idMedia.toString())

                                // Realm.init must run before Realm.getDefaultInstance.
                                Realm.init(applicationContext)
                                val realmLocal = Realm.getDefaultInstance()
                                realmLocal.where(MediaBD::class.java).equalTo("id", paquete.idMedia).findFirst()

                                DescargaMenu().descargaAssets(paquete.idMedia, applicationContext)
                            }

                            // Picks the background. A fondoHome image is cropped over black.
                            // Otherwise colorFondo.hexColor is used with a '#' prefixed, so
                            // "1A2B3C" becomes "#1A2B3C", which means it must be bare hex that
                            // Color.parseColor accepts. With no colors, the background is black.
                            if (corp.imagen != null)
                            {
                                val imagen = corp.imagen
                                if (imagen!!.fondoHome != null)
                                {
                                    imgFondo.setBackgroundColor(Color.parseColor("#000000"))
                                    Log.e("fondo home", imagen.fondoHome!!.idMedia.toString())
                                    Utilerias().colocarImagenCrop(imagen.fondoHome!!, imgFondo, applicationContext)
                                }
                                else
                                {
                                    imgFondo.setImageDrawable(null)
                                    if (corp.colores != null)
                                    {
                                        val colores: Colores? = corp.colores
                                        imgFondo.setBackgroundColor(Color.parseColor("#" + colores!!.colorFondo!!.hexColor))
                                    }
                                    else
                                    {
                                        imgFondo.setBackgroundColor(Color.parseColor("#000000"))
                                    }
                                }

                                // When the logo is missing, the background color is set again and
                                // the previous logo image is left as it was.
                                val valImagenLogo = imagen.imagenLogo

                                if (valImagenLogo != null)
                                {
                                    Utilerias().colocarImagen(valImagenLogo, imgLogo, applicationContext)
                                }
                                else
                                {
                                    Log.e("null", "imagen")
                                    if (corp.colores != null)
                                    {
                                        val colores: Colores? = corp.colores
                                        imgFondo.setBackgroundColor(Color.parseColor("#" + colores!!.colorFondo!!.hexColor))
                                    }
                                    else
                                    {
                                        imgFondo.setBackgroundColor(Color.parseColor("#000000"))
                                    }
                                }
                            }
                            else
                            {
                                Log.e("null", "imagen")
                                if (corp.colores != null)
                                {
                                    val colores: Colores? = corp.colores
                                    imgFondo.setBackgroundColor(Color.parseColor("#" + colores!!.colorFondo!!.hexColor))
                                }
                                else
                                {
                                    imgFondo.setBackgroundColor(Color.parseColor("#000000"))
                                }
                            }

                            // Search limits are saved to the "configBusqueda" preferences as
                            // longs. recamaras and status are written only when present, and
                            // commit writes synchronously before the read-back below.
                            val config = corp.configBusqueda
                            if (config != null)
                            {
                                val editor = getSharedPreferences("configBusqueda", Context.MODE_PRIVATE).edit()
                                editor.putLong("areaTotalMaxima", config.areaTotalMaxima.toLong())
                                editor.putLong("areaTotalMinima", config.areaTotalMinima.toLong())
                                editor.putLong("precioMaximo", config.precioMaximo.toLong())
                                editor.putLong("precioMinimo", config.precioMinimo.toLong())
                                if (config.recamaras!=null)
                                {
                                    editor.putInt("recamaras", config.recamaras!!.toInt())
                                }
                                if (config.status!=null)
                                {
                                    editor.putInt("status", config.status!!.toInt())
                                }

                                editor.putLong("precioMinimo", config.precioMinimo.toLong())
                                editor.commit()
                                Log.e("Guardado", "Shared")

                                val shared = getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
                                Log.e("sharedPreference", ""+shared.getLong("areaTotalMaxima",0L))
                            }
                            else
                            {
                                // Without configBusqueda, the whole preferences file is cleared,
                                // so limits from a previous corporate do not stay behind.
                                getSharedPreferences("configBusqueda", Context.MODE_PRIVATE).edit().clear().commit()
                            }


                        }
                    }

                    // The intent extra "rol" takes priority over the saved role, because abrirApp
                    // puts it there after a corporate switch. A saved role is used only when it is
                    // longer than one character. This runs on every corporate update, so
                    // consultaRoles re-registers each time with the new corporativo.
                    val roles = intent.getStringExtra("rol")
                    if (roles != null)
                    {
                        rol = roles
                        Log.e("Rolex", "" + rol)
                        consultaRoles(rol, corporativo)
                    }
                    else
                    {
                        Log.e("rolx", "intent rol null ")
                        val sps = getSharedPreferences("rolesUser", Context.MODE_PRIVATE)
                        if (sps.getString("rol","")!!.length > 1)
                        {
                            rol = sps.getString("rol","")!!
                            Log.e("roles_nombre_id", "obendidod  --->  $rol")
                            consultaRoles(rol,corporativo )
                        }
                    }


                }
            }
        })

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                fachadaSeleccionada = p0
                actualizaBotonesFachada()
            }

        })
    }

    // Moves one cover forward unless it is already at the last one. With 3 covers at index 2, it
    // stays at 2 and only the arrows are refreshed.
    private fun lanzarDerecha() {
        if (fachadaSeleccionada < arrPortadas.size-1) {
            fachadaSeleccionada++
            mPager.setCurrentItem (fachadaSeleccionada)
        }
        actualizaBotonesFachada ()
    }

    // Moves one cover back, stopping at index 0.
    private fun lanzarIzquierda() {
        if (fachadaSeleccionada > 0) {
            fachadaSeleccionada--
            mPager.setCurrentItem (fachadaSeleccionada)
        }
        actualizaBotonesFachada()
    }

    // Hides the arrow that points past either end. With a single cover both arrows are hidden.
    // With none, size-1 is -1, so at index 0 only prev is hidden.
    protected fun actualizaBotonesFachada() {
        if (fachadaSeleccionada == 0) {
            imgPrev.visibility = View.INVISIBLE
        } else {
            imgPrev.visibility = View.VISIBLE
        }
        if (fachadaSeleccionada == arrPortadas.size-1) {
            imgNext.visibility = View.INVISIBLE
        } else {
            imgNext.visibility = View.VISIBLE
        }
    }

    // Shows the download chooser. Rows are the developments in desarrolloPermiso that are enApp
    // and not eliminado, each marked descargado when its id is among the saved downloads. With no
    // corporativo loaded, the dialog opens with an empty list.
    fun mostrarListadoDesarrollos(activity: Activity, applicationContext: Context)
    {
        // Starts every dialog with an empty selection.
        arrayDesarrollosDescarga.clear()

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.lista_desarrollos)
        val btnDescargar = dialog.findViewById<Button>(R.id.btnDescargar)
        val btnCancelar = dialog.findViewById<Button>(R.id.btnCancelar)
        recyclerDesarrollos = dialog.findViewById(R.id.recyclerDesarrollos)

        btnCancelar.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                arrayDesarrollosDescarga.clear()
                dialog.dismiss()
            }
        })

        btnDescargar.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                // The flag and the bar are set before the service starts, so a fast first
                // broadcast finds them ready. The selected ids go as a JSON array, for example
                // ["a","b"], and an empty selection is sent as "[]".
                descargando = true
                barProgreso.progress = 0
                barProgreso.visibility = View.VISIBLE
                val serviceIntent = Intent(this@Desarrollos, DescargaBackground::class.java)
                val g = Gson()
                serviceIntent.putExtra("json", g.toJson(arrayDesarrollosDescarga))
                startService(serviceIntent)
            }
        })

        val u = Utilerias()
        val listaDescargados = u.cargarDesarrollosGuardados(activity)
        Log.e("listaDescargados", listaDescargados.size.toString())
        arrDesarrollos = ArrayList<Desarrollo>()
        val mcorporativoData = corporativo
        if (mcorporativoData != null)
        {
            val desarrollos = mcorporativoData.desarrollos
            if (desarrollos != null)
            {
                desarrollos.entries.sortedWith(compareBy { it.key })


                for (des in desarrolloPermiso)
                {
                    val mDesarrolloResumen = des.value

                    if (mDesarrolloResumen.enApp && !mDesarrolloResumen.eliminado)
                    {
                        // Linear search of the saved download ids. The range is empty when nothing
                        // has been downloaded yet.
                        for (i in 0..listaDescargados.size-1)
                        {
                            if (mDesarrolloResumen.id.equals(listaDescargados.get(i)))
                            {
                                mDesarrolloResumen.descargado = true
                                break
                            }
                        }

                        arrDesarrollos.add(mDesarrolloResumen)
                    }
                }

                layoutManager = LinearLayoutManager(activity)
                // The click listener only logs. Selection reaches arrayDesarrollosDescarga through
                // vistaDesarrollo, because this activity is passed as the third argument.
                adapter = AdapterDesarrollos(arrDesarrollos, object: ClickListenerDesarrollo{
                    override fun onClick(vista: View, position: Int) {
                        Log.e("onClick", "" + position + "   " + arrDesarrollos.get(position).nombreCorto)
                    }
                }, this@Desarrollos)

                recyclerDesarrollos.setLayoutManager(layoutManager)
                recyclerDesarrollos.setAdapter(adapter)
            }
        }


        dialog.window!!.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    // Toggles one id in the selection. With ["A"], a call with "B" gives ["A","B"], and a further
    // call with "A" gives ["B"]. Removing inside the loop is followed at once by break, so the
    // index is never used after the list shrinks.
    override fun vistaDesarrollo(index: String) {
        var existe = false
        for (i in 0 .. arrayDesarrollosDescarga.size-1){
            if (arrayDesarrollosDescarga[i].equals(index) )
            {
                arrayDesarrollosDescarga.removeAt(i)
                existe = true
                break
            }
        }
        if (!existe){ arrayDesarrollosDescarga.add(index) }

        for (i in 0 ..arrayDesarrollosDescarga.size-1){
            Log.e("escarga", "" + arrayDesarrollosDescarga[i])
        }
    }

    // Reads the pending-download list saved as a JSON string array under "desarrollos" and offers
    // to resume it only when the list is non-empty. A missing entry shows nothing.
    private fun cargarDesarrollosNODescargados()
    {
        val sharedPreference = applicationContext.getSharedPreferences("desarrollosNoDescargados",Context.MODE_PRIVATE)
        val gson = Gson()
        val json = sharedPreference.getString("desarrollos", null)
        if (json!=null)
        {
            Log.e("desanogua", json.toString())

            val obj = gson.fromJson(json, Array<String>::class.java)
            val array = obj.toList()
            for (i in 0..array.size-1){
                Log.e("desanogua", array[i])
            }

            if (array.size > 0)
            {
                mostrarPantalla(this@Desarrollos,array)
            }

        }
        else
        {
            Log.e("esnul5", "achis ñeñe")
        }

    }

    // Offers to restart the pending downloads. The message receives the count n.size. The Download
    // button starts the service with the same ids, and Accept only closes the dialog. Nothing here
    // clears the stored list, so the dialog comes back on the next start while the entry remains.
    fun mostrarPantalla(context:Activity,n:List<String>)
    {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.desarrollo_no_descargado)
        val btnAceptarLimit = dialog.findViewById<Button>(R.id.btnAceptarLimit)
        val btnAplicaciones = dialog.findViewById<Button>(R.id.btnAplicaciones)
        dialog.findViewById<TextView>(R.id.lblDescargar).text = resources.getString(R.string.home_descarga_pendiente,n.size)

        btnAplicaciones.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                descargando = true
                barProgreso.progress = 0
                barProgreso.visibility = View.VISIBLE
                val serviceIntent = Intent(this@Desarrollos, DescargaBackground::class.java)
                val g = Gson()
                serviceIntent.putExtra("json", g.toJson(n))
                startService(serviceIntent)
            }
        })

        btnAceptarLimit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.window!!.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun cerrarSesion()
    {
        // Sign-out confirmation. A touch outside or "No" closes the dialog without signing out.
        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.cerrar_sesion )
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window!!.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN )
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lblNo = alertDialog.findViewById<TextView>(R.id.lblNo)
        val lblSi = alertDialog.findViewById<TextView>(R.id.lblSi)

        lblNo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })

        lblSi!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {

                val u = Utilerias()
                // Signs out of FirebaseAuth and clears the stored client data before Login starts,
                // so Login begins without the previous session's user or data.
                FirebaseAuth.getInstance().signOut()
                u.borrarDatosCte(applicationContext)

                startActivity(Intent(this@Desarrollos, Login::class.java))
                finish()
                alertDialog.dismiss()

            }
        })

        alertDialog.show()
    }

    // Listens to Corporativos/<stored corporate>/Roles/<rol>. On each update it rebuilds
    // desarrolloPermiso from the corporate passed in, not from the companion value, so fresh
    // corporate data arrives only through a new call from consultaCorporativo.
    fun consultaRoles(rol:String, corporativo: Corporativo?) {

        Log.e("obtenerCorporativo", Utilerias().obtenerCorporativo(applicationContext))
        Log.e("obtenerCorporativorol", rol)

        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext))
            .collection("Roles")
            .document(rol)
        // Replacing the previous registration keeps a single role listener per screen.
        registroRoles?.remove()
        registroRoles = docRef.addSnapshotListener(object : com.google.firebase.firestore.EventListener<DocumentSnapshot> {
            override fun onEvent(snapshot: DocumentSnapshot?,
                                 e: FirebaseFirestoreException?) {
                if (e != null) {
                    Log.e("", "Listen faiasdled!", e)
                    return
                }

                if (snapshot != null && snapshot.data != null) {
                    Log.e("Rol", "Exists")
                    val roles = snapshot.toObject(Roles::class.java)

                    if (roles != null)
                    {
                        if (corporativo!!.desarrollos != null)
                        {
                            val desarrollos = corporativo!!.desarrollos
                            // A role that lists developments limits the permission map to
                            // corporate developments whose keys appear in the role, in the role's
                            // key order. Role keys {b,a} with corporate keys {a,b,c} give {b,a}.
                            // Role keys not in the corporate are ignored.
                            if (roles.desarrollos != null && roles.desarrollos!!.size > 0)
                            {
                                desarrolloPermiso.clear()
                                for (i in 0 .. roles.desarrollos!!.size -1)
                                {
                                    for (des in desarrollos!!)
                                    {
                                        if (des.key.equals(roles.desarrollos!!.keys.elementAt(i)))
                                        {
                                            desarrolloPermiso.set(des.key,des.value)
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // A role with no development list gets every development of the
                                // corporate.
                                desarrolloPermiso.clear()
                                desarrolloPermiso.putAll(desarrollos!!)
                            }
                        }

                    }


                }
            }
        })
        registroPortadas?.remove()
        registroPortadas = docRef.addSnapshotListener(ConsultaRolesListener(this, corporativo))
    }

    // Removing the three Firestore listeners stops snapshot callbacks from touching this
    // activity's views after it is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        registroCorporativo?.remove()
        registroRoles?.remove()
        registroPortadas?.remove()
        // Pairs with the registration in onPostCreate, which does not run when onCreate finishes
        // the activity.
        if (::rcv.isInitialized)
        {
            unregisterReceiver(rcv)
        }
    }

    // Wraps the base context so the ViewPump interceptor set in onCreate applies the Calligraphy
    // fonts to inflated views.
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        }
    }

    // Reads Usuarios/<uid> once and requires a signed-in user. Only success is handled, so a
    // failed read changes nothing. A stored document becomes usuarioActual. Without one, a guest
    // flag in "infoAsesor" yields a guest profile built from fixed literals, and anything else
    // clears the data and returns to Login.
    fun obtenerCorporativos(validarCorp:Boolean){
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser!!
        val spsInvitado = getSharedPreferences("infoAsesor",Context.MODE_PRIVATE)

        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("Usuarios").document(user.uid)

        docRef.get().addOnSuccessListener(object: OnSuccessListener<DocumentSnapshot> {
            override fun onSuccess(snapshot: DocumentSnapshot?) {

                val usuario = snapshot!!.toObject(Usuario::class.java)
                if (usuario != null)
                {
                    usuarioActual = usuario
                }
                else if (spsInvitado.getBoolean("invitado", false))
                {
                    // Guest profile built locally when the user document is missing and the guest
                    // flag is set.
                    usuarioActual = Usuario(
                    "Invitado",
                    mapOf("Urbania" to true),
                    "" + user.uid,
                        "Invitado",
                    mapOf("Urbania" to "4ZcUpTAsTwVXk28DkOfM")
                    )
                }
                else
                {
                    val u = Utilerias()
                    u.borrarDatosCte(applicationContext)
                    startActivity(Intent(this@Desarrollos, Login::class.java))
                    finish()
                    // return stops the rest of the handler, which would otherwise read the
                    // unassigned usuarioActual.
                    return
                }

                Log.e("User:id", "consulta dentro")


                if (usuarioActual != null)
                {
                    Log.e("perfil", usuarioActual!!.nombre+" "+usuarioActual!!.rol+" "+usuarioActual!!.tipo)

                    val spsAsesor = getSharedPreferences("infoAsesor",Context.MODE_PRIVATE)
                    val editor = spsAsesor.edit()

                    // Copies the adviser contact fields into the "infoAsesor" preferences.
                    if (usuarioActual!!.infoAsesor != null)
                    {
                        val info = usuarioActual!!.infoAsesor
                        editor.putString("callcenter",info!!.callcenter)
                        editor.putString("nombre",info!!.nombre)
                        editor.putString("email",info!!.email)
                        editor.putString("id",info!!.id)
                        editor.putString("celular",info!!.celular)
                        editor.commit()

                    }

                    // Broker users do not get the access row. Every other type does.
                    if (usuarioActual!!.tipo.equals("Broker"))
                    {
                        relaAcceso.visibility = View.GONE
                    }else{
                        relaAcceso.visibility = View.VISIBLE
                    }

                    // The other half of the bug-row rule. It shows only when the corporate
                    // snapshot has already set urlReporteBugs.
                    if (usuarioActual!!.permiteReportarBugs!! && ::urlReporteBugs.isInitialized)
                    {
                        relaReporteBug.visibility = View.VISIBLE
                    }

                    val u = Utilerias()
                    u.guardarTipoUsuario(usuarioActual!!.tipo,applicationContext)

                    // The chooser opens only on an explicit tap and only when the user has more
                    // than one corporate. With one or none, nothing opens.
                    if (validarCorp)
                    {
                        if (usuarioActual!!.corporativos != null)
                        {
                            Log.e("sizze de corp", usuarioActual!!.corporativos!!.size.toString())
                            if (usuarioActual!!.corporativos!!.size > 1)
                            {
                                mostrarListadoCorporativos(usuarioActual!!.corporativos!!, usuarioActual!!)
                            }

                        }
                    }


                }
                else
                {
                    Log.e("sin_perfil", "Perfil null")
                }

            }

        })


    }

    // Lists the user's corporates except the one whose name is in lblCorporativoActual. For
    // {A,B,C} with the label "B", the rows are A and C. Select stays disabled until a row is
    // tapped, and then it saves that corporate, updates the label and calls obtenerRol.
    fun mostrarListadoCorporativos(corporativos:Map<String, Boolean>, perfil: Usuario){
        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos )
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window!!.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN )
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSeleccionar = alertDialog.findViewById<TextView>(R.id.btnSeleccionar)
        val btnCancelar = alertDialog.findViewById<TextView>(R.id.btnCancelar)
        val recyclerComparativos = alertDialog.findViewById<RecyclerView>(R.id.recyclerComparativos)
        btnCancelar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })

        // Captured by both listeners below. The last tapped row wins.
        var corp = ""
        btnSeleccionar.isEnabled = false


        btnSeleccionar!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {

                Log.e("giardar", "$corp")
                lblCorporativoActual.text = corp
                val u = Utilerias()
                u.guardarCorporativo(corp,applicationContext)
                alertDialog.dismiss()
                obtenerRol()
            }
        })

        val arrCorp = ArrayList<ListaCorporativo>()

        for (c in corporativos)
        {
            var activo = false
            if (!c.key.equals(lblCorporativoActual.text.toString()))
            {
                arrCorp.add(ListaCorporativo(c.key, activo))
            }
        }

        var adapter: AdapterCoroprativo? = null

        val layoutManager = LinearLayoutManager(getApplicationContext())
        adapter = AdapterCoroprativo(applicationContext,arrCorp, object: login.ClickListenerDesarrollo {
            override fun onClick(vista: View, position: Int) {
                Log.e("onClick", "" + position + "   " + arrCorp[position].nombre)
                corp = arrCorp[position].nombre!!
                btnSeleccionar.isEnabled = true

            }
        })

        recyclerComparativos!!.setLayoutManager(layoutManager)
        recyclerComparativos!!.setAdapter(adapter)

        alertDialog.show()
    }

    // Reads the user document again after the corporate change and passes it to abrirApp only when
    // it exists and has corporativos.
    fun obtenerRol(){
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser!!

        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("Usuarios")
            .document(user.uid)

        docRef.get().addOnSuccessListener(object: OnSuccessListener<DocumentSnapshot> {
            override fun onSuccess(snapshot: DocumentSnapshot?) {

                val u = snapshot!!.toObject(Usuario::class.java)
                Log.e("User:id", "consulta dentro")

                if (u != null)
                {
                    Log.e("perfil", u.nombre + " "+u.rol)
                    if (u.corporativos != null)
                    {
                        Log.e("sizze de corp", u.corporativos!!.size.toString())
                        abrirApp(u)
                    }
                    else
                    {
                        Log.e("sin_perfil", "Perfil null")
                    }
                }
                else
                {
                    Log.e("sin_perfil", "Perfil null")
                }

            }

        })


    }

    // Saves the adviser fields and looks up the role stored for the newly saved corporate in
    // perfil.roles. When one exists, it is saved, put in the intent as "rol" so the snapshot
    // handler uses it, and consultaCorporativo restarts the listeners. With no role for that
    // corporate, the listeners are left as they were.
    private fun abrirApp(perfil: Usuario)
    {

        if (perfil!!.infoAsesor != null)
        {
            val info = perfil!!.infoAsesor
            val editor = getSharedPreferences("infoAsesor",Context.MODE_PRIVATE).edit()
            editor.putString("callcenter",info!!.callcenter)
            editor.putString("nombre",info!!.nombre)
            editor.putString("email",info!!.email)
            editor.putString("id",info!!.id)
            editor.putString("celular",info!!.celular)
            editor.commit()

        }

        if (perfil!!.roles != null)
        {
            for (r in perfil!!.roles!!)
            {
                Log.e("roles", "${r!!.key} ${r!!.value}")
            }

            val rol = perfil!!.roles!!.get(Utilerias().obtenerCorporativo(applicationContext))
            if (rol!=null)
            {
                Log.e("corporol", "$rol")
                val u = Utilerias()
                u.guardarRol(rol, applicationContext)
                intent.putExtra("rol", rol)
                consultaCorporativo()
            }

        }

    }

    // Inner class, so it updates this activity's bar and flags directly. Progress is read from
    // "progreso" with 0 as default. Only a value of exactly 100 ends the download state, hiding
    // the bar, showing the completion notice and clearing descargando. ACTION_FIN is only logged.
    // ACTION_SIN_MEMORIA shows the memory-limit screen and also ends the download state.
    inner class ProgressReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent)
        {
            if (intent.action == DescargaBackground.ACTION_PROGRESO)
            {
                val progreso = intent.getIntExtra("progreso", 0)
                barProgreso.progress = progreso
                if (progreso == 100)
                {
                    barProgreso.visibility = View.GONE
                    linearDescarga.visibility = View.VISIBLE
                    descargando = false
                }
                Log.e("progresito", progreso.toString())
            }
            else if (intent.action == DescargaBackground.ACTION_FIN)
            {
                Log.e("ACTION_FIN", "ACTION_FIN")
            }
            else if (intent.action == DescargaBackground.ACTION_SIN_MEMORIA)
            {
                Log.e("ACTION_SIN_MEMORIAxD", "descargo ACTION_SIN_MEMORIA")
                PantallaLimiteMemoria().mostrarPantalla(this@Desarrollos)
                barProgreso.visibility = View.GONE
                descargando = false
            }
        }
    }
    // Shared through the class rather than the instance, so the pager and the last corporate stay
    // reachable from outside the activity. A recreated activity keeps the old corporativo until a
    // new snapshot replaces it.
    companion object {
        lateinit var mPager : ViewPager

        var corporativo: Corporativo? = null
            get() {
                return field
            }
            set(value) {
                field = value
            }
    }
}
