/*
 * Robolectric tests of Desarrollos, the home that lists a corporativo's developments. The tests
 * cover loading the corporativo and role from Firestore, the carousel in the static mPager, and
 * opening the development screen, the corporativo picker, the download selector, sign-out and the
 * corporativo's links. Before each test the sample data is loaded, a sample user is signed in, the
 * corporativo is stored and the Picasso provider is set up. The helpers textos and filas read back
 * what the views actually show.
 */
package elvovo

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import acceso.Acceso
import brirabex.ReportarBug
import cajon.CajonActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import descarga.DescargaBackground
import login.Login
import modelo.ConfigCRM
import mx.valrofen.MainActivity
import mx.valrofen.R
import nosotros.Nosotros
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import registro.LeadsListado
import remoto.Servicios
import standin.SampleData
import utilerias.Utilerias
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "large-land")
class DesarrollosTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun seed() {
        SampleData.load()
        FirebaseAuth.getInstance().signInWithEmailAndPassword("andres.salinas@valrofen.example", "Miradores2024")
        Utilerias().guardarCorporativo("Urbania", app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Picasso.get() takes its context from PicassoProvider, so the provider is set up here
        // before any image load.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "mx.valrofen.com.squareup.picasso")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** As Login opens it: with the user's role for the stored corporativo. */
    private fun abrir(): Desarrollos {
        val a = Robolectric.buildActivity(Desarrollos::class.java, Intent(app, Desarrollos::class.java).putExtra("rol", "4ZcUpTAsTwVXk28DkOfM")).setup().get()
        idle()
        return a
    }

    /**
     * Collects the text of every visible TextView under v, depth first in child order. GONE and
     * INVISIBLE labels are skipped, so a test sees only what is shown.
     */
    private fun textos(v: View): List<String> = when {
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        v is TextView && v.visibility == View.VISIBLE -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Lays the list out in a 1000x1000 box so rows get view holders, then returns the row views in
     * adapter order. The !! throws for any row that was not laid out.
     */
    private fun filas(recycler: RecyclerView): List<View> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1000, 1000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun corporativoYCarrusel() {
        val a = abrir()
        assertEquals("Urbania", Desarrollos.corporativo!!.nombre)
        assertEquals("http://localhost:8025/", Servicios.urlRoot)
        assertEquals(0xFF1E3A5F.toInt(), (a.imgFondo.background as ColorDrawable).color)
        assertEquals(3500000L, app.getSharedPreferences("configBusqueda", 0).getLong("precioMinimo", 0))
        assertEquals(1, Desarrollos.mPager.adapter!!.count)
        assertEquals(listOf("Jacaranda", "Ceiba"), textos(Desarrollos.mPager))
        // includePortada is GONE here, with two developments, and VISIBLE in cambioDeCorporativo,
        // where the role has one.
        assertEquals(View.GONE, a.includePortada.visibility)
    }

    @Test
    fun unaPortadaAbreElDesarrollo() {
        val a = abrir()
        // imgDesarrollo1 is the first development's cover. Clicking it starts CajonActivity with
        // that development's id.
        Desarrollos.mPager.findViewById<View>(R.id.imgDesarrollo1).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(CajonActivity::class.java.name, intent.component!!.className)
        assertEquals("jacaranda", intent.getStringExtra("idDesarrollo"))
        // The started intent is replayed to build the development screen, which checks that the
        // home passes everything the menu needs.
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get()
        idle()
        assertEquals(listOf("Desarrollos", "Proyecto", "Galería"), filas(cajon.findViewById(R.id.listaCajon)).take(3).map { it.findViewById<TextView>(R.id.lblMenu).text.toString() })
    }

    @Test
    fun cambioDeCorporativo() {
        val a = abrir()
        a.lblCorporativoActual.performClick()
        idle()
        val dialogo = ShadowDialog.getLatestDialog()
        // Picks the row whose visible texts name the other corporativo, then confirms with
        // btnSeleccionar.
        filas(dialogo.findViewById(R.id.recyclerComparativos)).first { "Altavista" in textos(it) }.performClick()
        dialogo.findViewById<View>(R.id.btnSeleccionar).performClick()
        idle()
        assertEquals("Altavista", Utilerias().obtenerCorporativo(app))
        // Switching stores the new corporativo, loads the user's role for it, and narrows
        // desarrolloPermiso to that role's developments.
        assertEquals("kR2mTq8ZbWc5LhN1vYx3", a.rol)
        assertEquals("Altavista", Desarrollos.corporativo!!.nombre)
        assertEquals(listOf("miradores"), a.desarrolloPermiso.keys.toList())
        assertEquals(View.VISIBLE, a.includePortada.visibility)
        assertEquals("Miradores", a.lblTituloDesa.text.toString())
        // The corporativo left behind changes nothing any more.
        val urbania = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
        urbania.update(mapOf("nombre" to "Urbania Norte"))
        urbania.collection("Roles").document("4ZcUpTAsTwVXk28DkOfM").update(mapOf("nombre" to "Ventas"))
        // After updates to the old corporativo and the old role, neither the loaded corporativo
        // nor the permissions change.
        idle()
        assertEquals("Altavista", Desarrollos.corporativo!!.nombre)
        assertEquals(listOf("miradores"), a.desarrolloPermiso.keys.toList())
    }

    @Test
    fun rolSinDesarrollosEnLaApp() {
        // A role whose only development is unknown to the app leaves the pager with zero pages.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Roles")
            .document("4ZcUpTAsTwVXk28DkOfM").update(mapOf("desarrollos" to mapOf("retirado" to true)))
        abrir()
        assertEquals(0, Desarrollos.mPager.adapter!!.count)
    }

    @Test
    fun descargaQueTerminaEnOtraPantalla() {
        val c = Robolectric.buildActivity(Desarrollos::class.java, Intent(app, Desarrollos::class.java).putExtra("rol", "4ZcUpTAsTwVXk28DkOfM")).setup()
        idle()
        c.get().findViewById<View>(R.id.imgDesarrollosDownload).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDescargar).performClick()
        c.pause().stop()
        // The final progress broadcast arrives while the home is stopped. After it resumes,
        // descargando is false and the download row is visible.
        app.sendBroadcast(Intent(DescargaBackground.ACTION_PROGRESO).putExtra("progreso", 100))
        idle()
        c.restart().start().resume()
        assertTrue(!c.get().descargando)
        assertEquals(View.VISIBLE, c.get().linearDescarga.visibility)
    }

    @Test
    fun registroAntesDelPerfil() {
        Desarrollos.corporativo = null
        val a = Robolectric.buildActivity(Desarrollos::class.java, Intent(app, Desarrollos::class.java).putExtra("rol", "4ZcUpTAsTwVXk28DkOfM"))
            .create().start().postCreate(null).resume().get()  // visible() would run the pending reads
        // Runs queued tasks one at a time, only until the corporativo arrives, so the reads that
        // follow are still pending when the button is tapped.
        while (Desarrollos.corporativo == null) shadowOf(Looper.getMainLooper()).runOneTask()
        a.findViewById<View>(R.id.imgRregistro).performClick()
        // With those reads still pending, the tap starts nothing. After idle, the same tap opens
        // LeadsListado.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        idle()
        a.findViewById<View>(R.id.imgRregistro).performClick()
        assertEquals(LeadsListado::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun cerrarSesion() {
        // A saved prospect that signing out has to clear.
        app.getSharedPreferences("datosCte", 0).edit().putString("nombre", "Prospecto").commit()
        val a = abrir()
        a.findViewById<View>(R.id.imgCerrarSesion).performClick()
        var dialogo: Dialog = ShadowDialog.getLatestDialog()
        // Answering No closes the dialog and keeps the home. Answering Si opens Login, finishes
        // the home and clears datosCte.
        dialogo.findViewById<View>(R.id.lblNo).performClick()
        assertTrue(!dialogo.isShowing && !a.isFinishing)
        a.findViewById<View>(R.id.imgCerrarSesion).performClick()
        dialogo = ShadowDialog.getLatestDialog()
        dialogo.findViewById<View>(R.id.lblSi).performClick()
        assertEquals(Login::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        assertEquals(null, app.getSharedPreferences("datosCte", 0).getString("nombre", null))
        // Signed out: the next start of the app opens Login, not this home.
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The splash routes after a delay, and 5000 ms of looper time covers it. Being signed out
        // sends it to Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun nosotrosReporteAccesoYProspectos() {
        val a = abrir()
        a.findViewById<View>(R.id.imgNosotros).performClick()
        var i = shadowOf(a).nextStartedActivity
        assertEquals(Nosotros::class.java.name, i.component!!.className)
        assertEquals("https://urbania.example/nosotros", i.getStringExtra("nosotros"))
        assertEquals(false, i.getBooleanExtra("esUrlExterna", true))

        assertEquals(View.VISIBLE, a.relaReporteBug.visibility)
        a.findViewById<View>(R.id.imgBug).performClick()
        i = shadowOf(a).nextStartedActivity
        assertEquals(ReportarBug::class.java.name, i.component!!.className)
        assertEquals("https://urbania.example/reportes", i.getStringExtra("urlReporteBugs"))

        a.findViewById<View>(R.id.imgAcceso).performClick()
        i = shadowOf(a).nextStartedActivity
        assertEquals(Acceso::class.java.name, i.component!!.className)
        assertEquals("https://crm.urbania.example/autorizar", (i.getSerializableExtra("configCRM") as ConfigCRM).authorizeUri)

        a.findViewById<View>(R.id.imgRregistro).performClick()
        i = shadowOf(a).nextStartedActivity
        assertEquals(LeadsListado::class.java.name, i.component!!.className)
        // Opened from the home, the leads list receives the user type and esCotizador false.
        assertEquals("Asesor", i.getStringExtra("tipoUsuario"))
        assertEquals("https://crm.urbania.example/autorizar", (i.getSerializableExtra("configCRM") as ConfigCRM).authorizeUri)
        assertEquals(false, i.getBooleanExtra("esCotizador", true))
    }

    @Test
    fun sinUrlsNiReporteNiNosotros() {
        val corp = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
        corp.update(mapOf("urlReporteBugs" to null, "nosotrosUrl" to mapOf("url" to "", "esUrlExterna" to false)))
        val a = abrir()
        assertEquals(View.GONE, a.relaReporteBug.visibility)
        a.findViewById<View>(R.id.imgNosotros).performClick()
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun reporteCuandoElCorporativoPoneSuUrl() {
        val corp = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
        corp.update(mapOf("urlReporteBugs" to null))
        val a = abrir()
        assertEquals(View.GONE, a.relaReporteBug.visibility)
        corp.update(mapOf("urlReporteBugs" to "https://urbania.example/reportes"))
        idle()
        assertEquals(View.VISIBLE, a.relaReporteBug.visibility)
        a.findViewById<View>(R.id.imgBug).performClick()
        assertEquals("https://urbania.example/reportes", shadowOf(a).nextStartedActivity.getStringExtra("urlReporteBugs"))
    }

    @Test
    fun selectorDeDescargas() {
        app.getSharedPreferences("desarrollosDescargados", 0).edit().putString("desarrollos", "[\"ceiba\"]").commit()
        val a = abrir()
        a.findViewById<View>(R.id.imgDesarrollosDownload).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        val filas = filas(dialogo.findViewById(R.id.recyclerDesarrollos))
        assertEquals(listOf(listOf("Jacaranda"), listOf("Ceiba", "Descargado")), filas.map { textos(it) })
        filas[1].performClick()
        filas[0].performClick()
        filas[1].performClick()
        dialogo.findViewById<View>(R.id.btnDescargar).performClick()
        val servicio = shadowOf(a).nextStartedService
        assertEquals(DescargaBackground::class.java.name, servicio.component!!.className)
        assertEquals("[\"jacaranda\"]", servicio.getStringExtra("json"))
        assertEquals(View.VISIBLE, a.barProgreso.visibility)
    }
}
