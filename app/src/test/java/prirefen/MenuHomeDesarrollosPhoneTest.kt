/*
 * Exercises MenuHomeDesarrollosPhone against a small JSON data set that is written to a temporary
 * folder and loaded before each test. The data has one advisor with two corporativos, each with a
 * role listing the desarrollos it may see. controlador signs the advisor in, saves corpA as the
 * current corporativo and opens the home with role rolA, then either waits for the Firestore reads
 * or leaves them queued. The tests read and tap the desarrollos list, the drawer and the dialogs,
 * and check the intents, services and broadcasts that follow.
 */
package prirefen

import acceso.Acceso
import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import brirabex.ReportarBug
import cajon.CajonActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import descarga.DescargaBackground
import elvovo.Desarrollos
import login.Login
import modelo.ConfigCRM
import mx.valrofen.MainActivity
import mx.valrofen.R
import nosotros.Nosotros
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import registro.LeadsListado
import standin.SampleData
import utilerias.Utilerias
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuHomeDesarrollosPhoneTest {
    @get:Rule val carpeta = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds one "id": {...} member of a corporativo's desarrollos map. enApp defaults to true,
     * and eliminado is always false.
     */
    private fun des(id: String, nombre: String, orden: Int, enApp: Boolean = true) =
        """"$id": {"id": "$id", "nombreCorto": "$nombre", "orden": $orden, "enApp": $enApp, "eliminado": false}"""

    @Before
    fun sembrar() {
        // d1 has orden 2 and d2 has orden 1, d3 is hidden by enApp false, and d4 is not in rolA.
        // The home list is therefore expected to show Jardines, then Torre Uno.
        carpeta.newFile("data.json").writeText("""{
          "accounts": [{"uid": "u1", "email": "ana@ejemplo.mx", "password": "secreto1"}],
          "documents": {
            "Usuarios/u1": {"nombre": "Ana", "tipo": "Asesor", "permiteReportarBugs": true,
              "corporativos": {"corpA": true, "corpB": true}, "roles": {"corpA": "rolA", "corpB": "rolB"}},
            "Corporativos/corpA": {"nombre": "Corp A", "urlReporteBugs": "https://bugs.ejemplo.mx",
              "nosotrosUrl": {"url": "https://ejemplo.mx/nosotros", "esUrlExterna": false},
              "configCRM": {"authorizeUri": "https://crm.ejemplo.mx/auth"},
              "desarrollos": {${des("d1", "Torre Uno", 2)}, ${des("d2", "Jardines", 1)},
                ${des("d3", "Oculto", 3, enApp = false)}, ${des("d4", "Fuera del rol", 0)}}},
            "Corporativos/corpA/Roles/rolA": {"nombre": "Ventas", "desarrollos": {"d1": true, "d2": true, "d3": true}},
            "Corporativos/corpB": {"nombre": "Corp B", "desarrollos": {${des("d9", "Bosque", 1)}}},
            "Corporativos/corpB/Roles/rolB": {"nombre": "Ventas B", "desarrollos": {"d9": true}}
          }}""")
        SampleData.load(carpeta.root)
        // Desarrollos.corporativo is shared between activities and outlives a test, so it is
        // cleared here to stop an earlier test's value from satisfying the assertions.
        Desarrollos.corporativo = null
        // Granted up front so that checks for WRITE_EXTERNAL_STORAGE succeed in the download
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun abrir(): MenuHomeDesarrollosPhone = controlador().get()

    /**
     * With esperar false, the activity is created, started and resumed but never made visible, and
     * the looper is not idled. The home's reads are therefore still queued, which
     * cajonAntesDeLosDatos relies on.
     */
    private fun controlador(esperar: Boolean = true): ActivityController<MenuHomeDesarrollosPhone> {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@ejemplo.mx", "secreto1")
        Utilerias().guardarCorporativo("corpA", app)
        val intent = Intent(app, MenuHomeDesarrollosPhone::class.java).putExtra("rol", "rolA")
        val home = Robolectric.buildActivity(MenuHomeDesarrollosPhone::class.java, intent)
        // visible() would run the pending reads.
        if (esperar) home.setup().also { idle() } else home.create().start().postCreate(null).resume()
        return home
    }

    private fun RecyclerView.textos(id: Int): List<String> {
        // A RecyclerView binds no rows until it is measured and laid out, so this gives each
        // position a holder to read.
        measure(0, 0); layout(0, 0, 1080, 1920)
        return (0 until adapter!!.itemCount).map { (findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id)).text.toString() }
    }

    private fun RecyclerView.tocar(posicion: Int, esperar: Boolean = true) {
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(posicion)!!.itemView.performClick()
        if (esperar) idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next started screen
     * only once.
     */
    private fun siguiente(home: MenuHomeDesarrollosPhone) = shadowOf(home).nextStartedActivity

    @Test
    fun listaDelRolYAbreElDesarrollo() {
        val home = abrir()
        val lista = home.findViewById<RecyclerView>(R.id.recyclerDesarrollosPhone)
        assertEquals(listOf("Jardines", "Torre Uno"), lista.textos(R.id.lblNombreDesarrollo))
        assertEquals("Corp A", Desarrollos.corporativo?.nombre)
        // Position 1 is Torre Uno after sorting, so CajonActivity must receive idDesarrollo d1.
        lista.tocar(1)
        val abierto = siguiente(home)
        assertEquals(CajonActivity::class.java.name, abierto.component!!.className)
        assertEquals("d1", abierto.getStringExtra("idDesarrollo"))
    }

    @Test
    fun cadaEntradaDelCajon() {
        val home = abrir()
        val cajon = home.findViewById<RecyclerView>(R.id.listaCajon)
        // The tap indices below follow this order: 0 Nosotros, 1 Acceso, 2 Prospectos, 3 change
        // corporativo, 4 Reportar, 5 sign out.
        assertEquals(listOf("NOSOTROS", "ACCESO", "PROSPECTOS", "CAMBIAR CORPORATIVO", "REPORTAR", "CERRAR SESIÓN"), cajon.textos(R.id.lblOpcion))

        cajon.tocar(0)
        siguiente(home).let {
            assertEquals(Nosotros::class.java.name, it.component!!.className)
            assertEquals("https://ejemplo.mx/nosotros", it.getStringExtra("nosotros"))
        }
        cajon.tocar(1)
        siguiente(home).let {
            assertEquals(Acceso::class.java.name, it.component!!.className)
            // Acceso receives corpA's configCRM as a serializable extra, checked through its
            // authorizeUri.
            assertEquals("https://crm.ejemplo.mx/auth", (it.getSerializableExtra("configCRM") as ConfigCRM).authorizeUri)
        }
        cajon.tocar(2)
        siguiente(home).let {
            assertEquals(LeadsListado::class.java.name, it.component!!.className)
            assertEquals("Asesor", it.getStringExtra("tipoUsuario"))
        }
        cajon.tocar(4)
        assertEquals("https://bugs.ejemplo.mx", siguiente(home).getStringExtra("urlReporteBugs"))

        // Row 0 of the picker is expected to be corpB. Choosing it must save corpB as current and
        // rolB in rolesUser, reload the list with only Bosque, and update Desarrollos.corporativo.
        cajon.tocar(3)
        val picker = ShadowDialog.getLatestDialog()
        val corporativos = picker.findViewById<RecyclerView>(R.id.recyclerComparativos)
        corporativos.tocar(0)
        picker.findViewById<TextView>(R.id.btnSeleccionar).performClick()
        idle()
        assertEquals("corpB", Utilerias().obtenerCorporativo(app))
        assertEquals("rolB", app.getSharedPreferences("rolesUser", Context.MODE_PRIVATE).getString("rol", ""))
        assertEquals(listOf("Bosque"), home.findViewById<RecyclerView>(R.id.recyclerDesarrollosPhone).textos(R.id.lblNombreDesarrollo))
        assertEquals("Corp B", Desarrollos.corporativo?.nombre)

        // Confirming sign-out with lblSi opens Login and finishes the home.
        cajon.tocar(5)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblSi).performClick()
        assertEquals(Login::class.java.name, siguiente(home).component!!.className)
        assertTrue(home.isFinishing)
        // Signed out: the next start of the app opens Login, not this home.
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun descargaDesdeElSelector() {
        val home = abrir()
        home.findViewById<ImageView>(R.id.imgDesarrollosDownload).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        val filas = dialogo.findViewById<RecyclerView>(R.id.recyclerDesarrollos)
        // The download picker lists three desarrollos, one more than the home list shows. Row 1
        // maps to d2, which is sent to DescargaBackground as a JSON array in the "json" extra.
        assertEquals(3, filas.adapter!!.itemCount)
        filas.tocar(1)
        dialogo.findViewById<Button>(R.id.btnDescargar).performClick()
        val servicio = shadowOf(home).nextStartedService
        assertEquals(DescargaBackground::class.java.name, servicio.component!!.className)
        assertEquals("[\"d2\"]", servicio.getStringExtra("json"))
        assertTrue(home.descargando)

        // A progress broadcast of 100 ends the download: the bar hides, and the completion panel
        // shows until lblAceptar dismisses it.
        app.sendBroadcast(Intent(DescargaBackground.ACTION_PROGRESO).putExtra("progreso", 100))
        idle()
        assertEquals(View.GONE, home.barProgreso.visibility)
        assertEquals(View.VISIBLE, home.linearDescarga.visibility)
        home.findViewById<TextView>(R.id.lblAceptar).performClick()
        assertEquals(View.GONE, home.linearDescarga.visibility)
    }

    @Test
    fun trasCambiarDeCorporativo() {
        val home = abrir()
        val cajon = home.findViewById<RecyclerView>(R.id.listaCajon)
        cajon.tocar(3)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<RecyclerView>(R.id.recyclerComparativos).tocar(0)
        picker.findViewById<TextView>(R.id.btnSeleccionar).performClick()
        idle()
        // corpB has no CRM configuration.
        cajon.tocar(2)
        // Prospectos still opens LeadsListado when the corporativo has no CRM configuration.
        assertEquals(LeadsListado::class.java.name, siguiente(home).component!!.className)
        // After the switch, an edit to corpA must reach neither the home nor
        // Desarrollos.corporativo; both stay on Corp B.
        FirebaseFirestore.getInstance().collection("Corporativos").document("corpA").update(mapOf("nombre" to "Corp A2"))
        idle()
        assertEquals("Corp B", home.corporativo?.nombre)
        assertEquals("Corp B", Desarrollos.corporativo?.nombre)
    }

    @Test
    fun cajonAntesDeLosDatos() {
        val home = controlador(esperar = false).get()
        val cajon = home.findViewById<RecyclerView>(R.id.listaCajon)
        cajon.tocar(4, esperar = false)
        // Runs queued main-looper tasks one at a time, stopping as soon as the corporativo
        // arrives, so the remaining reads stay pending for the next tap.
        while (home.corporativo == null) shadowOf(Looper.getMainLooper()).runOneTask()
        cajon.tocar(2, esperar = false)
        // Neither the Reportar tap nor this Prospectos tap, both made before the data was ready,
        // started anything. After idle, both entries open their screens.
        assertEquals(null, siguiente(home))
        idle()
        cajon.tocar(4)
        assertEquals(ReportarBug::class.java.name, siguiente(home).component!!.className)
        cajon.tocar(2)
        assertEquals(LeadsListado::class.java.name, siguiente(home).component!!.className)
    }

    @Test
    fun descargaQueTerminaEnOtraPantalla() {
        val c = controlador()
        val home = c.get()
        home.findViewById<ImageView>(R.id.imgDesarrollosDownload).performClick()
        var dialogo = ShadowDialog.getLatestDialog()
        dialogo.findViewById<RecyclerView>(R.id.recyclerDesarrollos).tocar(1)
        dialogo.findViewById<Button>(R.id.btnDescargar).performClick()
        assertEquals("[\"d2\"]", shadowOf(home).nextStartedService.getStringExtra("json"))
        // The progress broadcast arrives while the home is stopped. After the restart, the home
        // must no longer count as downloading, must show no progress bar and must accept a second
        // download of the same desarrollo.
        c.pause().stop()
        app.sendBroadcast(Intent(DescargaBackground.ACTION_PROGRESO).putExtra("progreso", 100))
        idle()
        c.restart().start().resume()
        assertTrue(!home.descargando)
        assertEquals(View.GONE, home.barProgreso.visibility)
        home.findViewById<ImageView>(R.id.imgDesarrollosDownload).performClick()
        dialogo = ShadowDialog.getLatestDialog()
        dialogo.findViewById<RecyclerView>(R.id.recyclerDesarrollos).tocar(1)
        dialogo.findViewById<Button>(R.id.btnDescargar).performClick()
        assertEquals("[\"d2\"]", shadowOf(home).nextStartedService.getStringExtra("json"))
    }

    @Test
    fun pendientesYSinUsuario() {
        // Two ids saved as not yet downloaded make the home open a notice showing the count 2.
        // btnAplicaciones then starts the download again with that same JSON list.
        app.getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE).edit().putString("desarrollos", "[\"d1\",\"d2\"]").commit()
        val home = abrir()
        val aviso = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.home_descarga_pendiente, 2), aviso.findViewById<TextView>(R.id.lblDescargar).text.toString())
        aviso.findViewById<Button>(R.id.btnAplicaciones).performClick()
        assertEquals("[\"d1\",\"d2\"]", shadowOf(home).nextStartedService.getStringExtra("json"))

        // With nobody signed in, the home redirects to Login and finishes instead of loading its
        // data.
        FirebaseAuth.getInstance().signOut()
        val sinUsuario = Robolectric.buildActivity(MenuHomeDesarrollosPhone::class.java).setup().get()
        assertEquals(Login::class.java.name, shadowOf(sinUsuario).nextStartedActivity.component!!.className)
        assertTrue(sinUsuario.isFinishing)
    }
}
