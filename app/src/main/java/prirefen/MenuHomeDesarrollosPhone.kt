/*
 * Runs the phone home screen for a signed-in Firebase user. Without a user it clears local data
 * and opens Login. Otherwise it builds a six-entry drawer menu and shows the development-list
 * fragment. It listens to the stored corporativo's Firestore document and reads the user's
 * profile, and both callbacks switch menu entries on or off by index. Downloads start from one of
 * two dialogs and are handed to DescargaBackground as a JSON list of ids. ProgressReceiver then
 * clears `descargando` when the service reports completion or lack of memory. Changing corporativo
 * runs obtenerCorporativos(true), then the chooser dialog, then obtenerRol, then abrirApp, which
 * restarts the listener and replaces the fragment.
 */
package prirefen

import acceso.Acceso
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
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
import elvovo.AdapterDesarrollos
import elvovo.Desarrollos
import elvovo.VistaDesarrollo
import descarga.DescargaBackground
import io.realm.Realm
import login.AdapterCoroprativo
import login.ClickListenerDesarrollo
import login.Login
import menu_principal.ClickListenerMenu
import modelo.Corporativo
import modelo.Desarrollo
import modelo.DesarrolloDetalle
import modelo.ListaCorporativo
import modelo.MediaBD
import modelo.Menu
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
 * Implements VistaDesarrollo so the development list in the download dialog can report taps back
 * through vistaDesarrollo, which builds the download selection.
 */
public class MenuHomeDesarrollosPhone : AppCompatActivity(), VistaDesarrollo {
    lateinit var drawerLayout: DrawerLayout
    lateinit var linearDrawer: LinearLayout
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var adapterMenuCajon: AdapterMenuOpciones
    lateinit var toolbar: Toolbar
    lateinit var barProgreso: ProgressBar
    /**
     * Null until the first snapshot of the corporativo document arrives. Menu entries 0 to 2 check
     * it before use, and each snapshot also copies it into Desarrollos.corporativo.
     */
    var corporativo: Corporativo? = null
    var desarrollo: DesarrolloDetalle? = null
    /**
     * Despite its name, this ImageView receives the corporativo's logo image in the snapshot
     * listener.
     */
    lateinit var lblNombre: ImageView
    /**
     * Set to true when either dialog starts DescargaBackground. Only ProgressReceiver sets it back
     * to false, on progress 100 or on lack of memory. While it is true, the download icon shows a
     * wait toast instead of the list.
     */
    var descargando: Boolean = false
    /**
     * Assigned only inside obtenerCorporativos' success callback, from the stored profile or a
     * guest profile. Readers check isInitialized because the read is asynchronous and may never
     * assign it.
     */
    lateinit var usuarioActual: Usuario
    /**
     * Development ids toggled by vistaDesarrollo. The list is emptied when the download dialog
     * opens and when it is cancelled, and it is serialized to JSON when Download is pressed.
     */
    var arrayDesarrollosDescarga: ArrayList<String> = ArrayList()
    /**
     * Completion notice. It is shown when progress reaches 100 and hidden again by its accept
     * label.
     */
    lateinit var linearDescarga: LinearLayout
    /**
     * Role for the currently stored corporativo, set in abrirApp and passed to the list fragment
     * it creates.
     */
    var rolActual: String = ""
    // The current corporativo's snapshot listener, removed when it is replaced and in onDestroy.
    var registroCorporativo: ListenerRegistration? = null

    /**
     * Assigned only from a snapshot that carries a bug-report URL. Menu entry 4 checks
     * isInitialized before launching ReportarBug.
     */
    lateinit var urlReporteBugs: String
    /**
     * Rebuilt on every opening of the download dialog, so row positions index into the latest
     * filtered and sorted list.
     */
    lateinit var arrDesarrollos: ArrayList<Desarrollo>
    var adapter: AdapterDesarrollos? = null
    /**
     * Created and registered in onPostCreate and unregistered in onDestroy.
     */
    internal lateinit var rcv: ProgressReceiver
    internal lateinit var filter: IntentFilter
    var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Reassigned on each opening of the download dialog to that dialog's RecyclerView.
     */
    lateinit var recyclerDesarrollos: RecyclerView
    /**
     * Registered once after onCreate and unregistered in onDestroy, so a download that ends while
     * another screen is in front still ends the download state here. It is an inner class so it
     * can reach the activity's progress bar and download notice.
     */
    inner class ProgressReceiver: BroadcastReceiver() {
        /**
         * The branch is chosen by the intent action. For example, a progress broadcast carrying 40
         * only moves the bar to 40, while one carrying 100 also hides the bar, shows the notice
         * and ends the download state.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == DescargaBackground.ACTION_PROGRESO){
                // A progress broadcast without the extra reads as 0.
                val progreso = intent.getIntExtra("progreso", 0)
                Log.e("Hola","Hola")

                barProgreso.progress = progreso
                // Only exactly 100 ends the download. Any other value only updates the bar.
                if (progreso == 100) {
                    barProgreso.visibility = View.GONE
                    linearDescarga.visibility = View.VISIBLE
                    descargando = false
                }
                Log.e("progresito","${progreso}")
            } else if (intent.action == DescargaBackground.ACTION_FIN) {
                Log.e("ACTION_FIN","ACTION_FIN")
            } else if (intent.action == DescargaBackground.ACTION_SIN_MEMORIA){
                Log.e("ACTION_SIN_MEMORIAxD","descargo ACTION_SIN_MEMORIA")
                PantallaLimiteMemoria().mostrarPantalla(this@MenuHomeDesarrollosPhone)
                barProgreso.visibility = View.GONE
                descargando = false
            }
        }
    }

    /**
     * The order of entries fixes the positions that selectMenu handles. It also fixes the indexes
     * 1, 3 and 4 whose activo flag the Firestore callbacks change.
     */
    var menu = ArrayList<Menu>()

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The drawer toggle handles the navigation icon tap first; any other item goes to the
        // default handling.
        return if (drawerToggle.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops snapshot callbacks, which write to views and fields of this activity, once it is
        // destroyed.
        registroCorporativo?.remove()
        try{
            // unregisterReceiver throws if this receiver is not currently registered. The catch
            // only logs, so a destroy without a matching registration never crashes.
            unregisterReceiver(rcv)
        }catch (e:Exception){
            Log.e("Error","unregister " + e.toString())
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs once per activity, which keeps the registration paired with the unregister in
        // onDestroy.
        filter = IntentFilter()
        // ProgressReceiver only sees the actions added here, so a new service action must be added
        // in both places.
        filter.addAction(DescargaBackground.ACTION_PROGRESO)
        filter.addAction(DescargaBackground.ACTION_FIN)
        filter.addAction(DescargaBackground.ACTION_SIN_MEMORIA)
        rcv = ProgressReceiver()
        registerReceiver(rcv, filter)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for this screen.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_desarrollos_phone)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.menu)
        // Not null here because setSupportActionBar was just called with the toolbar.
        supportActionBar!!.setTitle("")
        drawerLayout = findViewById(R.id.drawerLayout) as DrawerLayout

        lblNombre = findViewById(R.id.lblNombre) as ImageView
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser

        // The session check decides the whole screen: either the full setup below runs, or the
        // else branch leaves for Login.
        if (user != null) {
            Utilerias().cerrarSesion(user.uid, this@MenuHomeDesarrollosPhone)
            UtileriasFirebase().obtenerVersionApp(applicationContext, this@MenuHomeDesarrollosPhone as Activity)
            val imgDesarrollosDownload = findViewById<ImageView>(R.id.imgDesarrollosDownload)

            imgDesarrollosDownload.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Prevents a second download from being started while one is reported as
                    // running.
                    if (!descargando) {
                        mostrarListadoDesarrollos(this@MenuHomeDesarrollosPhone, applicationContext)
                    } else {
                        Toast.makeText(applicationContext, resources.getString(R.string.home_espere), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            )
            // The pending-download dialog shown here touches barProgreso only from its button.
            // That tap can only happen after onCreate has returned, and by then barProgreso has
            // been assigned below.
            cargarDesarrollosNODescargados()

            linearDrawer = findViewById(R.id.linearDrawer) as LinearLayout

            barProgreso = findViewById(R.id.barProgreso) as ProgressBar
            barProgreso.visibility = View.GONE
            // Tints the bar's progress drawable blue.
            barProgreso.getProgressDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN)

            // Six entries, all active at first. Their positions 0 to 5 are exactly the cases in
            // selectMenu.
            menu.add(Menu(resources.getString(R.string.home_nosotros).toUpperCase(), true))
            menu.add(Menu(resources.getString(R.string.home_acceso).toUpperCase(), true))
            menu.add(Menu(resources.getString(R.string.home_prospectos).toUpperCase(), true))
            menu.add(Menu(resources.getString(R.string.home_cambiar_corporativo).toUpperCase(), true))
            menu.add(Menu(resources.getString(R.string.home_reportar).toUpperCase(), true))
            menu.add(Menu(resources.getString(R.string.home_cerrar_sesion).toUpperCase(), true))
            linearDescarga = findViewById(R.id.linearDescarga) as LinearLayout
            val lblAceptar = findViewById<TextView>(R.id.lblAceptar)
            lblAceptar.setOnClickListener {
                linearDescarga.visibility = View.GONE
            }
            // The download-finished notice starts hidden until a progress broadcast of 100
            // arrives.
            linearDescarga.visibility = View.GONE
            // The menu must exist and adapterMenuCajon must be assigned before the next two calls.
            // Their asynchronous callbacks change menu flags and notify that adapter.
            crearMenu(menu)
            consultaCorporativo()
            obtenerCorporativos(false)
            validarPermiso()
        } else {
            // No signed-in user: the local data is cleared and Login replaces this screen.
            Utilerias().borrarDatosCte(applicationContext)
            startActivity(Intent(this, Login::class.java))
            finish()
        }
    }
    /**
     * Asks Dexter for the storage write permission. Each outcome is only logged, so a denial does
     * not stop the screen from working.
     */
    private fun validarPermiso() {
        Dexter.withActivity(this)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        Log.e("onPermission", "onPermissionGranted")
                    }
                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        Log.e("onPermission", "onPermissionDenied")
                    }
                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken) {
                        // The request continues at once with no explanation shown to the user.
                        token.continuePermissionRequest()
                        Log.e("onPermission", "onPermissionRationaleShouldBeShown")
                    }
                }).check()
    }

    /**
     * The position is the index into the menu built in onCreate. Entries 0 to 2 do nothing until
     * the corporativo snapshot has arrived, and entry 2 also until the profile has been read.
     * Entry 4 does nothing until urlReporteBugs is assigned, which happens only when the
     * corporativo defines a bug URL.
     */
    private fun selectMenu(position: Int) {
        Log.e("selectMenu", position.toString())
        when (position) {
            // Nothing happens when the corporativo has no nosotrosUrl. An empty URL shows an alert
            // instead of opening Nosotros.
            0 -> if (corporativo != null) {
                val nosotros = corporativo!!.nosotrosUrl
                if (nosotros != null) {

                    if (nosotros.url.length == 0) {
                        Message().alerta(this@MenuHomeDesarrollosPhone, resources.getString(R.string.error_error), resources.getString(R.string.error_no_existe_contenido), resources.getString(R.string.btn_aceptar))
                    } else {
                        // Nosotros receives the URL and whether it is an external address.
                        startActivity(Intent(this@MenuHomeDesarrollosPhone, Nosotros::class.java).putExtra("nosotros", nosotros.url).putExtra("esUrlExterna", nosotros.esUrlExterna))
                    }
                }
            }
            1 -> {
                if (corporativo != null) {
                    // Acceso receives the corporativo's CRM configuration.
                    startActivity(Intent(this, Acceso::class.java).putExtra("configCRM", corporativo!!.configCRM))
                }
            }
            2 -> if (corporativo != null && ::usuarioActual.isInitialized) {
                val intent = Intent(this, LeadsListado::class.java)
                // LeadsListado receives both the user's type and the CRM configuration.
                startActivity(intent.putExtra("tipoUsuario", usuarioActual.tipo).putExtra("configCRM", corporativo!!.configCRM))
            }
            // Re-reads the profile. The chooser appears only when the user belongs to more than
            // one corporativo.
            3 -> obtenerCorporativos(true)
            4 -> if (::urlReporteBugs.isInitialized) {
                val intent = Intent(this, ReportarBug::class.java)
                startActivity(intent.putExtra("urlReporteBugs", urlReporteBugs))
            }
            // Asks for confirmation before signing out.
            5 -> cerrarSesion()
        }
    }

    /**
     * Reads the Usuarios document for the signed-in uid once. It resolves usuarioActual and
     * updates menu entries 1, 3 and 4. With mostrarLista it may also open the corporativo chooser.
     * currentUser!! throws if no user is signed in.
     */
    fun obtenerCorporativos(mostrarLista: Boolean) {

        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser!!
        val infoAsesor = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE);

        val database = FirebaseFirestore.getInstance()
        val docRef = database.collection("Usuarios").document(user.getUid())
        docRef.get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
            public override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                // toObject gives null when the document does not exist, which leads to the guest
                // or Login branch.
                val usuario = documentSnapshot.toObject(Usuario::class.java)

                if (usuario != null) {
                    usuarioActual = usuario
                } else {
                    // The guest flag comes from the same infoAsesor preferences that the profile
                    // branch writes to.
                    val esInvitado = infoAsesor.getBoolean("invitado", false)
                    if (esInvitado){
                        // Builds a fixed guest profile tied to the current uid in place of a
                        // stored document.
                        usuarioActual = Usuario("Invitado", mapOf("Urbania" to true), user.uid, "Invitado",mapOf("Urbania" to "4ZcUpTAsTwVXk28DkOfM"))
                    } else {
                        // Neither a profile nor a guest session: the local data is cleared and
                        // Login replaces this screen. usuarioActual stays unset, so the block
                        // below is skipped.
                        Utilerias().borrarDatosCte(applicationContext)
                        startActivity(Intent(this@MenuHomeDesarrollosPhone, Login::class.java))
                        finish()
                    }
                }
                Log.e("User:id", "consulta dentro")
                // Without a profile or guest session the user property stays unset
                if (this@MenuHomeDesarrollosPhone::usuarioActual.isInitialized) {
                    Log.e("perfil", "${usuarioActual.nombre} ${usuarioActual.tipo} ${usuarioActual.permiteReportarBugs}")
                    Utilerias().guardarTipoUsuario(usuarioActual.tipo, this@MenuHomeDesarrollosPhone.applicationContext)
                    val asesor = usuarioActual.infoAsesor
                    // Copies the adviser contact fields into the infoAsesor preferences. commit
                    // writes synchronously.
                    if (asesor != null) {
                        val sharedPref = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putString("callcenter", asesor.callcenter)
                        editor.putString("nombre", asesor.nombre)
                        editor.putString("email", asesor.email)
                        editor.putString("id", asesor.id)
                        editor.putString("celular", asesor.celular)
                        editor.commit()
                    }
                    // Entry 1 (access) is active only for users whose type is exactly "Asesor".
                    if (usuarioActual.tipo.equals("Asesor")) {
                        menu[1].activo = true
                    } else {
                        menu[1].activo = false
                    }
                    Log.e("el_menu.", menu[4].texto.toString())
                    // Entry 4 is only ever switched off, here or when the corporativo has no bug
                    // URL. Nothing in this activity switches it back on.
                    if (!usuarioActual.permiteReportarBugs!!) {
                        Log.e("el_menu", menu[4].texto.toString())
                        menu[4].activo = false
                    }
                    adapterMenuCajon.notifyDataSetChanged()
                    if (usuarioActual.corporativos != null) {

                        Log.e("sizze de corp", "" + usuarioActual.corporativos!!.size.toString())
                        // With mostrarLista true, only the chooser is considered: one corporativo
                        // opens nothing and entry 3 is left as it is. With false, only entry 3 is
                        // updated: a count of 1 disables it, while 0 or 3 enable it.
                        if (mostrarLista) {
                            if (usuarioActual.corporativos!!.size > 1) {

                                mostrarListadoCorporativos(usuarioActual.corporativos!!, usuarioActual)
                            }
                        } else {
                            if (usuarioActual.corporativos!!.size == 1) {
                                menu[3].activo = false
                                adapterMenuCajon.notifyDataSetChanged()
                            } else {
                                menu[3].activo = true
                                adapterMenuCajon.notifyDataSetChanged()
                            }
                        }
                    } else {
                        Log.e("sin_perfil","Perfil null")
                    }
                } else {
                    Log.e("sin_perfil","Perfil null")
                }
            }
        })
    }

    /**
     * Shows a full-screen chooser listing every corporativo key of the profile except the one
     * already stored. The Boolean values of the map are not read. For example, keys A, B and C
     * with B stored list A and C. Select stays disabled until a row is tapped. It then saves the
     * tapped key and calls obtenerRol.
     */
    fun mostrarListadoCorporativos(corporativos: Map<String, Boolean>, perfil: Usuario) {

        val alertDialog = Dialog(this@MenuHomeDesarrollosPhone, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSeleccionar = alertDialog.findViewById<TextView>(R.id.btnSeleccionar)
        val btnCancelar = alertDialog.findViewById<TextView>(R.id.btnCancelar)
        var recyclerCorporativo = alertDialog.findViewById<RecyclerView>(R.id.recyclerComparativos)
        btnCancelar.setOnClickListener { alertDialog.dismiss() }
        // Holds the name of the last tapped row and is read by the Select button's listener.
        var corp: String = ""
        btnSeleccionar.setEnabled(false)
        btnSeleccionar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.e("giardar", corp)
                Utilerias().guardarCorporativo(corp, applicationContext)
                alertDialog.dismiss()

                obtenerRol()
            }
        })

        var arrayListaCorp = ArrayList<ListaCorporativo>()

        corporativos.forEach {
            // The stored corporativo is re-read for every entry, so the exclusion always uses the
            // current stored value.
            if (it.key != Utilerias().obtenerCorporativo(this@MenuHomeDesarrollosPhone.applicationContext)) {
                arrayListaCorp.add(ListaCorporativo(it.key, false))
            }
        }

        val layoutManager = LinearLayoutManager(applicationContext)
        // Declared before the adapter is built so the row listener can refer to it and refresh the
        // rows.
        var adapter: AdapterCoroprativo? = null
        adapter = AdapterCoroprativo(applicationContext, arrayListaCorp, object : ClickListenerDesarrollo {
            override fun onClick(vista: View, position: Int) {
                // Only the tapped corporativo stays selected
                arrayListaCorp.forEach { it.seleccionado = false }
                arrayListaCorp[position].seleccionado = true
                adapter?.notifyDataSetChanged()
                btnSeleccionar.setEnabled(true)
                corp = arrayListaCorp[position].nombre
            }
        })
        recyclerCorporativo!!.setLayoutManager(layoutManager)
        recyclerCorporativo!!.setAdapter(adapter)

        alertDialog.show()
    }

    /**
     * Reads the profile again after a corporativo change. abrirApp runs only when the document
     * exists and lists corporativos; otherwise the new choice is stored but the screen is left
     * unchanged.
     */
    fun obtenerRol() {
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser!!

        val database = FirebaseFirestore.getInstance()
        val docRef = database.collection("Usuarios").document(user.getUid())
        docRef.get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
            public override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                val perfil = documentSnapshot.toObject(Usuario::class.java)
                Log.e("User:id", "consulta dentro")
                if (perfil != null) {
                    Log.e("perfil", "${perfil.nombre} ${perfil.rol}")
                    if (perfil.corporativos != null) {
                        Log.e("sizze de corp", "" + perfil.corporativos!!.size.toString())
                        abrirApp(perfil)
                    } else {
                        Log.e("sin_perfil","Perfil null")
                    }
                } else {
                    Log.e("sin_perfil","Perfil null")
                }
            }
        })
    }

    /**
     * Saves the adviser info, then looks up the role for the newly stored corporativo. Only when a
     * role is found are the listener and the list fragment switched over.
     */
    private fun abrirApp(perfil: Usuario) {

        val infoAsesor = perfil.infoAsesor
        if (infoAsesor != null) {
            val sharedPref = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString("callcenter", infoAsesor.callcenter)
            editor.putString("nombre", infoAsesor.nombre)
            editor.putString("email", infoAsesor.email)
            editor.putString("id", infoAsesor.id)
            editor.putString("celular", infoAsesor.celular)
            editor.commit()
        }

        if (perfil.roles != null) {
            perfil.roles!!.forEach {
                Log.e("roles", "${it.key} ${it.value}")
            }
            // The roles map is keyed by corporativo id. For example, roles {A: X} with A stored
            // gives rol X; with B stored it gives null and nothing further changes.
            var rol = perfil.roles!![Utilerias().obtenerCorporativo(applicationContext)]

            if (rol != null) {
                Log.e("corporol", rol)
                rolActual = rol
                Utilerias().guardarRol(rol, applicationContext)
                // The snapshot listener is replaced by one for the newly stored corporativo before
                // the list fragment is replaced with the new role.
                consultaCorporativo()
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, ListaDesarrollosPhone.entrar(rolActual, this@MenuHomeDesarrollosPhone))
                        .commit()
            }
        }
    }



    /**
     * Builds the drawer toggle and the drawer list, then places the first list fragment. A tapped
     * entry is handled by selectMenu and then the drawer closes.
     */
    fun crearMenu(menu: ArrayList<Menu>) {
        val activity = this
        drawerToggle = object : ActionBarDrawerToggle(activity, drawerLayout, R.string.open, R.string.close) {
        }
        val listaCajon = findViewById<RecyclerView>(R.id.listaCajon)
        adapterMenuCajon = AdapterMenuOpciones(menu, object : ClickListenerMenu {
            override fun onClick(vista: View, position: Int) {
                selectMenu(position)
                drawerLayout.closeDrawer(linearDrawer)
            }
        }, applicationContext)
        listaCajon?.setLayoutManager(LinearLayoutManager(applicationContext))
        listaCajon?.setAdapter(adapterMenuCajon)

        // The first fragment takes its role from the launching intent's "rol" extra, which is null
        // if the extra is missing. Later switches use rolActual instead.
        Log.e("intentintent", intent.getStringExtra("rol").toString())
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, ListaDesarrollosPhone.entrar(intent.getStringExtra("rol"), activity))
                .commit()
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so it closes only through Cancel or
     * Download. Each opening and Cancel empty the selection. Download hands the selected ids to
     * DescargaBackground and marks a download as running.
     */
    fun mostrarListadoDesarrollos(activity: Activity, applicationContext: Context) {
        arrayDesarrollosDescarga.clear()
        val alertDialog = Dialog(activity)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.lista_desarrollos)
        val btnDescargar = alertDialog.findViewById<Button>(R.id.btnDescargar)
        val btnCancelar = alertDialog.findViewById<Button>(R.id.btnCancelar)
        // Reassigned every time, so it always refers to the dialog now open.
        recyclerDesarrollos = alertDialog.findViewById<RecyclerView>(R.id.recyclerDesarrollos)


        btnCancelar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                arrayDesarrollosDescarga.clear()
                alertDialog.dismiss()
            }
        })
        btnDescargar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDialog.dismiss()
                // The state is set before the service starts, so the icon is blocked at once.
                descargando = true
                barProgreso.progress = 0
                barProgreso.visibility = View.VISIBLE
                val intent = Intent(this@MenuHomeDesarrollosPhone, DescargaBackground::class.java)
                // The service receives the selected ids as a JSON string array, for example
                // ["a","b"].
                intent.putExtra("json", Gson().toJson(arrayDesarrollosDescarga))
                startService(intent)


            }
        })

        // Ids already saved as downloaded, used below to flag rows.
        val listaDescargados =  Utilerias().cargarDesarrollosGuardados(activity)

        arrDesarrollos = ArrayList<Desarrollo>()
        // Filled by the snapshot listener. Before the first snapshot it is null and the dialog
        // opens with an empty list.
        val desarrollos = Desarrollos.corporativo?.desarrollos
        if (desarrollos != null) {
            // Rows are sorted by orden (for example orden 3, 1, 2 become 1, 2, 3) and kept only if
            // enApp is set and eliminado is not. A row is flagged descargado when its id appears
            // among the saved ids. This flag is written on the shared Desarrollo objects
            // themselves.
            desarrollos.entries.sortedWith(compareBy { it.value.orden }).forEach {
                if (it.value.enApp && !it.value.eliminado){
                    for (n in listaDescargados.size-1 downTo 0){
                        if (it.value.id.equals(listaDescargados[n])){
                            it.value.descargado = true
                            break
                        }
                    }
                    arrDesarrollos.add(it.value)
                }
            }
            layoutManager = LinearLayoutManager(activity)
            // Row clicks only log. The activity passes itself as the adapter's third argument, and
            // vistaDesarrollo is the only method that adds ids to the selection.
            adapter = AdapterDesarrollos(arrDesarrollos, object : elvovo.ClickListenerDesarrollo {
                override fun onClick(vista: View, position: Int) {
                    Log.e("onClick", "${position}   ${arrDesarrollos.get(position).nombreCorto}")
                }
            }, this)

            recyclerDesarrollos.setLayoutManager(layoutManager)
            recyclerDesarrollos.setAdapter(adapter)
        }

        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

    /**
     * Toggles an id in the selection: a present id is removed and an absent one is appended. For
     * example, [x] with y gives [x, y], and then x again gives [y]. An empty list skips the search
     * loop and just gains the id.
     */
    override fun vistaDesarrollo(index: String) {

        var existe = false
        for (n in 0..arrayDesarrollosDescarga.size-1){
            val id = arrayDesarrollosDescarga[n]
            if (id.equals(index)){
                arrayDesarrollosDescarga.removeAt(n)
                existe = true
                break
            }
        }

        if (!existe) {
            arrayDesarrollosDescarga.add(index)
        }

        for (n in 0..arrayDesarrollosDescarga.size-1){
            Log.e("escarga", arrayDesarrollosDescarga[n])
        }
    }

    /**
     * Reads a JSON array of development ids stored under "desarrollos" in the
     * desarrollosNoDescargados preferences. A non-empty array opens the pending-download dialog; a
     * missing value or an empty array shows nothing.
     */
    private fun cargarDesarrollosNODescargados() {
        val sharedPreferences = this@MenuHomeDesarrollosPhone.applicationContext.getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE)
        val gson = Gson()
        val json: String? = sharedPreferences.getString("desarrollos", null)
        if (json != null) {
            Log.e("desanogua", json.toString())
            var desarrollos: Array<String>
            desarrollos = gson.fromJson(json, Array<String>::class.java)
            var listaDesarrollos = desarrollos.toList()
            for (n in 0..listaDesarrollos.size-1){
                Log.e("desanogua", listaDesarrollos[n])
            }
            if (listaDesarrollos.size > 0){
                mostrarPantalla(this, listaDesarrollos)
            }
        } else {
            Log.e("esnul6", "achis ñeñe")
        }
    }
    /**
     * Non-cancellable dialog that reports how many developments are still pending. One button
     * starts DescargaBackground with exactly the ids passed in n, in the same way as the download
     * dialog; the other only closes the dialog.
     */
    fun mostrarPantalla (context: Activity, n: List<String>) {
        Log.e("dasdas", "asdasd")
        val alertDialog: Dialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.desarrollo_no_descargado)
        val btnAceptarLimit = alertDialog.findViewById<Button>(R.id.btnAceptarLimit)
        val btnAplicaciones = alertDialog.findViewById<Button>(R.id.btnAplicaciones)
        val lblDescargar = alertDialog.findViewById<TextView>(R.id.lblDescargar)
        // The pending count is passed as the format argument of the message string.
        lblDescargar.setText(resources.getString(R.string.home_descarga_pendiente, n.size))
        btnAplicaciones.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDialog.dismiss()
                descargando = true
                barProgreso.progress = 0
                barProgreso.visibility = View.VISIBLE
                val intent = Intent(this@MenuHomeDesarrollosPhone, DescargaBackground::class.java)
                intent.putExtra("json", Gson().toJson(n))
                startService(intent)
            }
        })
        btnAceptarLimit.setOnClickListener { alertDialog.dismiss() }

        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

    /**
     * Confirmation dialog. Yes signs out of Firebase, clears local data and replaces this screen
     * with Login; No or an outside tap only closes it.
     */
    private fun cerrarSesion() {
        val alertDialog = Dialog(this@MenuHomeDesarrollosPhone, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.cerrar_sesion)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lblNo = alertDialog.findViewById<TextView>(R.id.lblNo)
        val lblSi = alertDialog.findViewById<TextView>(R.id.lblSi)
        lblNo.setOnClickListener { alertDialog.dismiss() }
        lblSi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                FirebaseAuth.getInstance().signOut()
                Utilerias().borrarDatosCte(applicationContext)
                startActivity(Intent(this@MenuHomeDesarrollosPhone, Login::class.java))
                finish()
                alertDialog.dismiss()
            }
        })

        alertDialog.show()
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onStop() {
        super.onStop()
    }

    /**
     * Replaces the snapshot listener with one on the Corporativos document of the stored id. When
     * the stored id has length zero, no listener is added and corporativo keeps its previous
     * value. Each snapshot refreshes the bug URL, service URLs, asset package, logo and search
     * preferences.
     */
    fun consultaCorporativo() {
        Log.e("vamo_consulta", "__lalala " + Utilerias().obtenerCorporativo(applicationContext))
        if (Utilerias().obtenerCorporativo(applicationContext).length != 0) {
            // The Firebase app is initialized before Firestore is requested on this path.
            FirebaseApp.initializeApp(applicationContext)
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext))

            registroCorporativo?.remove()
            registroCorporativo = docRef.addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {

                    // On a listen error the snapshot is skipped and the previous corporativo stays
                    // in place.
                    if (e != null) {
                        Log.e("", "Listen faiasdled!", e)
                        return
                    }

                    // A missing document or one without data changes nothing.
                    if (snapshot != null && snapshot.data != null) {
                        corporativo = snapshot.toObject(Corporativo::class.java)
                        // Shared so mostrarListadoDesarrollos can build its list without its own
                        // Firestore read.
                        Desarrollos.corporativo = corporativo
                        if (corporativo != null) {
                            // A later snapshot without a URL disables entry 4 but does not unset
                            // urlReporteBugs, which keeps any earlier value.
                            if (corporativo?.urlReporteBugs != null){
                                urlReporteBugs = corporativo?.urlReporteBugs!!
                                Log.e("urlReporteBugs", corporativo?.urlReporteBugs!!)
                            } else {
                                menu[4].activo = false
                                adapterMenuCajon.notifyDataSetChanged()
                            }

                            // The mail and PDF service roots are global values on Servicios,
                            // replaced by every snapshot that carries them.
                            if (corporativo?.configEmailServices != null){
                                Log.e("urlRoot", "${corporativo?.configEmailServices!!.urlRoot}")
                                Servicios.urlRoot = corporativo?.configEmailServices!!.urlRoot
                                Servicios.urlPDFs = corporativo?.configEmailServices!!.urlPDFs
                            }
                            Log.e("mostrarLogoDesarrollos", "${corporativo!!.mostrarLogoDesarrollos}")
                            // When the corporativo defines an asset package, Realm is initialized
                            // and DescargaMenu is asked to download that media id.
                            if (corporativo!!.assets != null){
                                if (corporativo!!.assets!!.paquete != null){
                                    Log.e("paquete", "${corporativo!!.assets!!.paquete!!.idMedia}")
                                    Realm.init(applicationContext)
                                    val realmBD = Realm.getDefaultInstance()
                                    realmBD.where(MediaBD::class.java).equalTo("id", corporativo!!.assets!!.paquete!!.idMedia).findFirst()
                                    DescargaMenu().descargaAssets(corporativo!!.assets!!.paquete!!.idMedia, applicationContext)
                                }
                            }

                            // The logo is drawn into lblNombre only when both the image object and
                            // its logo are present.
                            if (corporativo!!.imagen != null) {
                                if (corporativo!!.imagen!!.imagenLogo != null) {
                                    Utilerias().colocarImagen(corporativo!!.imagen!!.imagenLogo!!, lblNombre, applicationContext)
                                } else {
                                    Log.e("null", "imagen")
                                }
                            } else {
                                Log.e("null", "imagen")
                            }

                            // The search limits are stored as longs. recamaras and status are
                            // written only when present, so a value from an earlier snapshot stays
                            // when they are missing. Without any search configuration, the whole
                            // preference file is cleared.
                            if (corporativo!!.configBusqueda != null) {

                                val sharedPref = applicationContext.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
                                val editor = sharedPref.edit()
                                editor.putLong("areaTotalMaxima", corporativo!!.configBusqueda!!.areaTotalMaxima.toLong())
                                editor.putLong("areaTotalMinima", corporativo!!.configBusqueda!!.areaTotalMinima.toLong())
                                editor.putLong("precioMaximo", corporativo!!.configBusqueda!!.precioMaximo.toLong())
                                editor.putLong("precioMinimo", corporativo!!.configBusqueda!!.precioMinimo.toLong())
                                if (corporativo!!.configBusqueda!!.recamaras != null) {
                                    editor.putInt("recamaras", corporativo!!.configBusqueda!!.recamaras!!)
                                }
                                if (corporativo!!.configBusqueda!!.status != null) {
                                    editor.putInt("status", corporativo!!.configBusqueda!!.status!!)
                                }

                                editor.putLong("precioMinimo", corporativo!!.configBusqueda!!.precioMinimo.toLong())
                                editor.commit()
                                Log.e("Guardado", "Shared")
                                Log.e("sharedPreference", "${sharedPref.getLong("areaTotalMaxima", 0)}")
                            } else {
                                val sharedPref = applicationContext.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
                                sharedPref.edit().clear().commit()
                            }
                            Log.e("rolok_change", rolActual)
                        } else {
                            Log.e("Corporativo", "Nullll")
                        }
                    }
                }
            })
        }
    }
}
