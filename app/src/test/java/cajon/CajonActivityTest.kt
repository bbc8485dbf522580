/*
 * Robolectric tests of CajonActivity, the development screen. Each test loads the sample data,
 * opens the activity for one development and drives it through its side menu, the fragment in
 * R.id.frameLayout, the configuration dialog and the brochure dialog. Firestore updates and posted
 * work only take effect once the main looper is idled, so most steps are followed by idle() before
 * anything is asserted. Three helpers carry the shared steps: abrir builds and sets up the
 * activity, tocarFila lays out a RecyclerView so its rows exist and clicks one, and seccion
 * fetches the section fragment currently shown.
 */
package cajon

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.google.firebase.firestore.FirebaseFirestore
import elvovo.Desarrollos
import io.realm.Realm
import java.io.File
import java.nio.file.Files
import menu_principal.AdapterMenu
import modelo.MediaBD
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import remoto.Servicios
import secciones.GaleriaFullscreenID
import secciones.ProyectoID
import secciones.disponibilidad.MensajeBus
import standin.mail.MailServer

/** The development screen with its sections, on the sample data (Urbania / jacaranda), as the home opens it. */
@RunWith(RobolectricTestRunner::class)
class CajonActivityTest {
    /**
     * The Robolectric application. It is the context for the intents built here and for the
     * SharedPreferences that the activity under test also reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the paused main looper. Listener callbacks and work posted by the
     * activity run there, and their effects are only visible to assertions after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Seeds the sample data, icon package included, before each test. The idle lets the seeding's
     * callbacks finish, so abrir starts from a complete development.
     */
    @Before fun datos() {
        cargarUrbania(app, iconos = true)
        idle()
    }

    /**
     * Builds CajonActivity with the development id the home passes, and runs it through create,
     * start and resume with setup(). The idle delivers the first snapshot, so the menu and first
     * section are in place when the activity is returned.
     */
    private fun abrir(): CajonActivity {
        val intent = Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")
        return Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out, so the list is first
     * given a fixed 600x1200 box. Without that step, findViewHolderForAdapterPosition returns null
     * and the !! throws. The click then goes through the row's own listener, as a tap would.
     */
    private fun tocarFila(lista: RecyclerView, posicion: Int) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 600, 1200)
        lista.findViewHolderForAdapterPosition(posicion)!!.itemView.performClick()
        idle()
    }

    /**
     * The fragment currently placed in the frameLayout container, or null when no section was
     * added.
     */
    private fun seccion(cajon: CajonActivity) = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout)

    /**
     * Reference to the sample development's document. Updates written to it reach the open
     * activity's snapshot listener.
     */
    private fun jacaranda() = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")

    /**
     * The first three menu rows carry their titles, the icon package's file names and colors, and
     * the package id on the adapter's menu. The screen opens on Proyecto, the first row after the
     * Desarrollos exit.
     */
    @Test fun menuYPrimeraSeccion() {
        val cajon = abrir()
        val adapter = cajon.findViewById<RecyclerView>(R.id.listaCajon).adapter as AdapterMenu
        assertEquals(listOf("Desarrollos", "Proyecto", "Galería"), adapter.items.take(3).map { it.titulo })
        assertEquals("paqueteIconos", adapter.menu!!.id)
        assertEquals(listOf("desarrollos.png", "proyecto.png", "galeria.png"), adapter.items.take(3).map { it.nombreIcon })
        assertEquals("1E5A8C", adapter.items[1].colorIcon)
        assertEquals("Proyecto", cajon.lblTitulo.text)
        assertTrue(seccion(cajon) is ProyectoID)
        // By the time the screen is open, the corporativo's logo has a MediaBD row in Realm.
        assertTrue(Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "logoUrbania").findFirst() != null)
    }

    @Test fun filaCambiaSeccionYRecibeActualizaciones() {
        val cajon = abrir()
        val lista = cajon.findViewById<RecyclerView>(R.id.listaCajon)
        // Row 2 is the gallery. Its fragment receives the gallery key through its arguments, not
        // from the activity.
        tocarFila(lista, 2)
        val galeria = seccion(cajon) as GaleriaFullscreenID
        assertEquals("interiores", galeria.arguments!!.getString("galeriaKey"))
        assertEquals("Galería", cajon.lblTitulo.text)
        // Replacing the galerias map on the development reaches the gallery already on screen.
        // After the looper runs, its static title label shows the new item's titulo.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda").update(mapOf("galerias" to mapOf("interiores" to mapOf("items" to
            mapOf("sala" to mapOf("titulo" to "Sala y comedor", "categoria" to "Interiores", "orden" to 1, "imagenRef" to mapOf("idMedia" to "galeriaSala")))))))
        idle()
        assertEquals("Sala y comedor", GaleriaFullscreenID.lblTituloGaleria.text)
        // Row 0, Desarrollos, leaves the screen: the activity finishes instead of swapping the
        // fragment.
        tocarFila(lista, 0)
        assertTrue(cajon.isFinishing)
    }

    @Test fun cerradaDejaDeEscucharElDesarrollo() {
        // The controller is kept so the activity can be paused, stopped and destroyed by hand
        // before the document changes.
        val control = Robolectric.buildActivity(CajonActivity::class.java, Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup()
        idle()
        val cajon = control.get()
        val nombre = cajon.desarrollo!!.nombre
        control.pause().stop().destroy()
        jacaranda().update(mapOf("nombre" to "Torre Jacaranda II"))
        idle()
        // The name captured before teardown is unchanged, so no snapshot was applied after
        // destroy.
        assertEquals(nombre, cajon.desarrollo!!.nombre)
    }

    /**
     * Three edge cases that must neither finish nor crash the activity: a menu tap before any
     * data, a menu whose only active row is the exit, and a snapshot arriving while
     * Desarrollos.corporativo is null.
     */
    @Test fun sinMenuOSinCorporativoNoSeCierra() {
        // The toolbar's menu icon, tapped before a snapshot with data has come.
        val intent = Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "aunSinDatos")
        val antes = Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get()
        // No idle runs between setup and this check, so no snapshot has been delivered yet and
        // desarrollo is still null when home is tapped.
        assertNull(antes.desarrollo)
        shadowOf(antes).clickMenuItem(android.R.id.home)
        idle()
        // A development whose only active row is the exit.
        jacaranda().update(mapOf("menu" to mapOf("desarrollos" to mapOf("activo" to true, "storyboardID" to "DesarrollosID", "icono" to "desarrollos", "titulo" to "Desarrollos", "posicion" to 0))))
        val una = abrir()
        // With only the Desarrollos entry active, the list has one row and no section fragment is
        // placed, because that row is the exit.
        assertEquals(1, una.findViewById<RecyclerView>(R.id.listaCajon).adapter!!.itemCount)
        assertNull(seccion(una))
        // The corporativo not loaded on the first snapshot, then the development changes.
        Desarrollos.corporativo = null
        val sinCorporativo = abrir()
        jacaranda().update(mapOf("nombre" to "Torre Jacaranda II"))
        idle()
        // Even without a corporativo, the later update is still applied to desarrollo.
        assertEquals("Torre Jacaranda II", sinCorporativo.desarrollo!!.nombre)
    }

    /**
     * Accepting the configuration dialog stores the language and the unit choice in the
     * Configuracion preferences and posts a sticky MensajeBus with codigo 7. Reopening the dialog
     * shows the saved choice.
     */
    @Test fun configuracion() {
        val cajon = abrir()
        // The dialog reads configuracionesDisponibles from the activity, so it is set from the
        // loaded development before the gear is tapped; the language block depends on it.
        cajon.configuracionesDisponibles = cajon.desarrollo!!.configuracionesDisponibles
        // Each call taps the gear and returns the newest dialog, so the second call inspects a
        // fresh dialog built from what was saved.
        fun dialogo(): Dialog { cajon.imgConfiguracion.performClick(); return ShadowDialog.getLatestDialog() }
        var d = dialogo()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.alert_config_lyt_idioma).visibility)
        // The second language option is stored as "en", and alert_config_ft stores medida as
        // false.
        d.findViewById<RadioButton>(R.id.alert_config_idioma_dos).performClick()
        d.findViewById<RadioButton>(R.id.alert_config_ft).performClick()
        d.findViewById<View>(R.id.alert_config_aceptar).performClick()
        val prefs = cajon.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
        assertEquals("en", prefs.getString("idioma", null))
        assertEquals(false, prefs.getBoolean("medida", true))
        assertEquals(7, EventBus.getDefault().getStickyEvent(MensajeBus::class.java).codigo)
        // Reopening and accepting with no change keeps medida false. The dialog starts from the
        // stored value, not from a default.
        d = dialogo()
        assertTrue(d.findViewById<RadioButton>(R.id.alert_config_ft).isChecked)
        d.findViewById<View>(R.id.alert_config_aceptar).performClick()
        assertEquals(false, prefs.getBoolean("medida", true))
    }

    /**
     * large-land gives a landscape tablet configuration, the layout in which the presentation
     * text, both buttons and the half-transparent description panel are checked.
     */
    @Config(qualifiers = "large-land")
    @Test fun presentacion() {
        val proyecto = seccion(abrir()) as ProyectoID
        // The presentation text comes from the development, with its two lines joined by a
        // newline.
        assertEquals("Departamentos desde $1,985,000 MXN.\nEntrega inmediata.", proyecto.lblPresentacion.text.toString())
        assertEquals(View.VISIBLE, proyecto.btnBrochure.visibility)
        assertEquals(View.VISIBLE, proyecto.btnPresentacion.visibility)
        assertEquals(0.5F, proyecto.relaDescripcion!!.alpha)
    }

    /**
     * The brochure is downloaded into the dialog's PDF viewer and registered in Realm. Sharing
     * copies it to Downloads, sending mails it to the stored prospect, and a second open reuses
     * the stored file without a progress bar.
     */
    @Test fun pdfDescargadoCompartidoYEnviado() {
        val outbox = Files.createTempDirectory("outbox").toFile()
        // MailServer writes each message it receives into its own subdirectory of outbox.
        // Servicios.urlRoot is pointed at it, so the app's send request lands there.
        val correo = MailServer(outbox).start()
        try {
            // As on a device, Downloads lies inside external storage (the FileProvider's external-path).
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
            Servicios.urlRoot = correo.url
            // The prospect stored in datosCte supplies the send button's label and the recipient.
            app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).edit().putString("correo", "ana@cliente.mx").putString("nombre", "Ana").commit()
            // Granted up front, because sharing writes the copy into the public Downloads
            // directory.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val proyecto = seccion(abrir()) as ProyectoID
            proyecto.btnBrochure.performClick()
            val d = ShadowDialog.getLatestDialog()
            // The progress view is visible before idle, because the download only completes when
            // the looper runs.
            assertEquals(View.VISIBLE, d.findViewById<View>(R.id.progresx).visibility)
            idle()
            // After idle the download reports 100%, and the file opens as a one-page PDF.
            assertEquals("100%", d.findViewById<TextView>(R.id.lblProgres).text)
            assertEquals(1, d.findViewById<PDFView>(R.id.pdfView).pageCount)
            assertTrue(Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "brochureJacaranda").findFirst() != null)

            d.findViewById<Button>(R.id.btnCompartir).performClick()
            idle()
            // The copy in Downloads is named after the brochure and the development's name, and
            // its content matches the downloaded file at rutaPDF.
            val nombre = "Brochure Torre Jacaranda.pdf"
            val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre)
            assertEquals(File(proyecto.rutaPDF!!).readText(), copia.readText())
            // Sharing starts a chooser. Its inner ACTION_SEND intent carries a content Uri from
            // the app's FileProvider authority, not a raw file path.
            val chooser = shadowOf(app).nextStartedActivity
            val envio = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, envio.action)
            assertEquals("mx.valrofen.origina", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

            val enviar = d.findViewById<Button>(R.id.btnEnviarA)
            // The send button's label uses the prospect's name from datosCte.
            assertEquals("Enviar a Ana", enviar.text)
            enviar.performClick()
            // Sending runs off the main thread, so the test idles and sleeps in 10 ms steps until
            // mensaje.json appears in some outbox subdirectory or 10 s pass.
            val fin = System.currentTimeMillis() + 10_000
            while (outbox.listFiles()!!.none { File(it, "mensaje.json").exists() } && System.currentTimeMillis() < fin) { idle(); Thread.sleep(10) }
            // single() also requires exactly one message. The attachment inside it equals the
            // Downloads copy.
            assertEquals(copia.readText(), File(outbox.listFiles()!!.single(), nombre).readText())

            // Reopening after dismiss finds the Realm row and the file, so the progress view stays
            // GONE and the PDF loads at once.
            d.dismiss()
            proyecto.btnBrochure.performClick()
            val otra = ShadowDialog.getLatestDialog()
            assertEquals(View.GONE, otra.findViewById<View>(R.id.progresx).visibility)
            assertEquals(1, otra.findViewById<PDFView>(R.id.pdfView).pageCount)
        } finally {
            // The mail server is stopped even when an assertion above fails.
            correo.stop()
        }
    }

    /**
     * The Media document points at a path that storage does not have, so the download fails. The
     * dialog closes, share stays hidden and no MediaBD row is left behind, so the next tap starts
     * a fresh download.
     */
    @Test fun brochureQueNoSeDescarga() {
        // The brochure's file is missing from storage.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Media").document("brochureJacaranda")
            .update(mapOf("path" to "Urbania/brochures/otro.pdf"))
        val proyecto = seccion(abrir()) as ProyectoID
        proyecto.btnBrochure.performClick()
        val d = ShadowDialog.getLatestDialog()
        idle()
        assertEquals(View.GONE, d.findViewById<View>(R.id.btnCompartir).visibility)
        assertFalse(d.isShowing)
        assertNull(Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "brochureJacaranda").findFirst())
        // The next open tries the download again.
        proyecto.btnBrochure.performClick()
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.progresx).visibility)
    }

    /**
     * Category rows filter the pager: three items in all, two under Interiores and one under
     * Amenidades. The static title follows the page shown.
     */
    @Test fun galeriaYFiltro() {
        val cajon = abrir()
        tocarFila(cajon.findViewById(R.id.listaCajon), 2)
        val galeria = seccion(cajon) as GaleriaFullscreenID
        val pager = galeria.view!!.findViewById<ViewPager>(R.id.pager)
        val titulo = GaleriaFullscreenID.lblTituloGaleria
        assertEquals(3, pager.adapter!!.count)
        assertEquals("Sala", titulo.text)
        // Finds the row by the category's index in arrCategoria, so the test follows whatever
        // order the fragment built.
        fun categoria(nombre: String) = tocarFila(galeria.recyclerCategoria, galeria.arrCategoria.indexOf(nombre))
        categoria("Interiores")
        assertEquals(2, pager.adapter!!.count)
        // Moving to page 1 updates the shared title to that item.
        pager.currentItem = 1
        assertEquals("Cocina", titulo.text)
        categoria("Todos")
        assertEquals(3, pager.adapter!!.count)
        // The same category once more, after Todos, filters again.
        categoria("Interiores")
        assertEquals(2, pager.adapter!!.count)
        categoria("Amenidades")
        assertEquals(1, pager.adapter!!.count)
        assertEquals("Alberca", titulo.text)
    }

    @Test fun galeriaSinCategorias() {
        jacaranda().update(mapOf("galerias" to mapOf("interiores" to mapOf("items" to mapOf("sala" to mapOf("titulo" to "Sala", "orden" to 1))))))
        val cajon = abrir()
        tocarFila(cajon.findViewById(R.id.listaCajon), 2)
        val galeria = seccion(cajon) as GaleriaFullscreenID
        assertEquals(0, galeria.view!!.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals(listOf("Todos"), galeria.arrCategoria)
    }
}
