/*
 * Exercises the AdicionalesID section of the sample development, reached the way the program does.
 * CajonActivity is opened for jacaranda, the section's menu row is tapped, and the fragment is
 * taken from the frame layout. Taps on the plan are sent to its MapeoEstacionamiento child,
 * converting plan coordinates to pixels. Tests cover the tower and level pagers, the units and
 * sheet of the selected level, the quote intent, the PDF share and mail send, and how the fragment
 * reacts to Firestore changes to towers and levels.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import modelo.Mapping
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import pruebas.cargarUrbania
import pruebas.tocarSeccion
import remoto.Servicios
import secciones.estacuinamiento.MapeoEstacionamiento
import java.io.File
import java.nio.file.Files
import org.robolectric.shadows.ShadowEnvironment
import standin.mail.MailServer

/** Adicionales (bodegas, cajones) de jacaranda: torres, niveles, plano, ficha, cotizar y PDF, abierto desde el menú de CajonActivity. */
@RunWith(RobolectricTestRunner::class)
class AdicionalesIDTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * cargarUrbania sets Desarrollos.corporativo only when its Firestore listener runs, which is
     * why the looper is idled here.
     */
    @Before fun datos() {
        cargarUrbania(app)
        idle()
    }

    private fun abrir(): AdicionalesID {
        val cajon = Robolectric.buildActivity(CajonActivity::class.java,
            Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        idle()
        tocarSeccion(cajon, "AdicionalesID")
        // Three rounds of idling followed by a 100 ms sleep, so the section's reads and its level
        // image have finished before the fragment is inspected.
        repeat(3) { idle(); Thread.sleep(100) }
        return cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as AdicionalesID
    }

    /**
     * The plan is the first child view that the fragment adds to linearMapeosEstacionamiento.
     */
    private fun mapa(f: AdicionalesID) = f.linearMapeosEstacionamiento.getChildAt(0) as MapeoEstacionamiento

    /**
     * x and y are plan units. Both are multiplied by the plan's escala times the screen density,
     * and x is then shifted by the fragment's side margin mar. For example, with escala 1 and
     * density 1, (35, 35) becomes a touch at (35 + mar, 35). A single ACTION_UP is enough to
     * select a unit, as the tests show.
     */
    private fun tocar(f: AdicionalesID, x: Double, y: Double) {
        val m = mapa(f)
        val k = m.escala * m.resources.displayMetrics.density
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (x * k + f.mar).toFloat(), (y * k).toFloat(), 0))
        idle()
    }

    /**
     * Instantiates every page of the pager's adapter and reads it as a TextView, so the page names
     * come out in order without any scrolling.
     */
    private fun nombres(p: ViewPager) = (0 until p.adapter!!.count).map { (p.adapter!!.instantiateItem(p, it) as TextView).text.toString() }

    /**
     * On opening, the first tower and its first level are selected. The back arrow is hidden on
     * the first tower while the next arrow shows, the level's units and image are loaded, and the
     * unit sheet stays hidden.
     */
    @Test fun abreConTorresNivelesYPlano() {
        val f = abrir()
        val v = f.view!!
        assertEquals(listOf("Torre A", "Torre B"), nombres(v.findViewById(R.id.pagerCluster)))
        assertEquals(listOf("Sótano 1", "Sótano 2"), nombres(v.findViewById(R.id.pagerNivelEstacionamiento)))
        assertEquals(View.INVISIBLE, f.imgBackCluster.visibility)
        assertEquals(View.VISIBLE, f.imgNextCluster.visibility)
        assertEquals(listOf("bod1", "bod2"), f.arrayCoordenadas.map { it.idUnidad })
        assertTrue(f.imagenNivel!!.exists())
        assertEquals(View.GONE, f.infoCajon.visibility)
        assertEquals("Torre A", f.clusterSeleccionado.nombre)
    }

    /**
     * (35, 35) lands on bod1 and (95, 35) on bod2. The sheet formats each price with its own
     * currency, describes the related unit, and sets imageRefProto only for a unit with a
     * prototype image. A tap at (190, 110) leaves the sheet on Bodega 2.
     */
    @Test fun tocarUnidadMuestraSuFicha() {
        val f = abrir()
        tocar(f, 35.0, 35.0)
        assertEquals(View.VISIBLE, f.infoCajon.visibility)
        assertEquals("Bodega 1", f.lblNombre1.text)
        assertEquals("Disponible", f.lblStatus.text)
        assertEquals("$85,000.00 USD", f.lblPrecio.text)
        assertEquals("Asignado a la unidad Departamento 101", f.lblUnidadRelacionada.text)
        assertEquals("galeriaSala", f.imageRefProto!!.idMedia)
        tocar(f, 95.0, 35.0)
        assertEquals("Bodega 2", f.lblNombre1.text)
        assertEquals("$92,000.50 MXN", f.lblPrecio.text)
        assertEquals("Sin unidad asignada", f.lblUnidadRelacionada.text)
        assertEquals(null, f.imageRefProto)
        tocar(f, 190.0, 110.0)
        assertEquals("Bodega 2", f.lblNombre1.text)
    }

    /**
     * Moving to the next level replaces the unit list and hides the sheet, and on the last level
     * the next arrow becomes invisible. Moving to Torre B loads that tower's single level and its
     * units.
     */
    @Test fun flechasCambianNivelYTorre() {
        val f = abrir()
        tocar(f, 35.0, 35.0)
        f.imgNextNivelEst.performClick(); repeat(3) { idle(); Thread.sleep(100) }
        assertEquals("Sótano 2", f.nivelSeleccionado.nombre)
        assertEquals(listOf("bod3"), f.arrayCoordenadas.map { it.idUnidad })
        assertEquals(View.GONE, f.infoCajon.visibility)
        assertEquals(View.INVISIBLE, f.imgNextNivelEst.visibility)
        f.imgNextCluster.performClick(); repeat(3) { idle(); Thread.sleep(100) }
        assertEquals("Torre B", f.clusterSeleccionado.nombre)
        assertEquals(listOf("Planta baja"), f.niveles.map { it.nombre })
        assertEquals(listOf("cb1"), f.arrayCoordenadas.map { it.idUnidad })
    }

    /**
     * The large qualifier gives a wider screen, where the plan is drawn with a positive margin.
     * Because tocar adds mar, the same plan point still selects Bodega 1.
     */
    @Config(qualifiers = "large") @Test fun enTabletaElPlanoVaCentrado() {
        val f = abrir()
        assertTrue(f.mar > 0)
        tocar(f, 35.0, 35.0)
        assertEquals("Bodega 1", f.lblNombre1.text)
    }

    /**
     * The quote button must start the parking quoter with the selected unit, tower and development
     * ids. The intent also carries the level's units as Gson JSON and the level image path. The
     * fragment's development is left in AdicionalesID.desarrolloDetalleEstatico.
     */
    @Test fun cotizarAbreElCotizador() {
        val f = abrir()
        tocar(f, 35.0, 35.0)
        f.btnCotizar.performClick()
        val i = shadowOf(f.activity).nextStartedActivity
        assertEquals("secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento", i.component!!.className)
        assertTrue(i.getBooleanExtra("esAdicional", false))
        assertEquals("bod1", i.getStringExtra("idUnidadEst"))
        assertEquals("torreA", i.getStringExtra("idCluster"))
        assertEquals("jacaranda", i.getStringExtra("idDesarrollo"))
        assertEquals(listOf("bod1", "bod2"), Gson().fromJson(i.getStringExtra("arrayUnidadesResumen"), Array<Mapping>::class.java).map { it.idUnidad })
        assertEquals(f.imagenNivel.toString(), i.getStringExtra("imagenNivel"))
        assertSame(f.desarrollo, AdicionalesID.desarrolloDetalleEstatico)
    }

    /**
     * Servicios.urlRoot is pointed at a local MailServer, which writes each received message into
     * a folder inside the outbox directory.
     */
    @Test fun pdfCompartidoYEnviado() {
        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            // Points Robolectric's external storage at the public directory root, so the PDF copy
            // is found in Downloads where the test looks for it.
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
            Servicios.urlRoot = correo.url
            // With a stored client email and name, the fragment shows the send button labelled
            // with the client's name.
            app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).edit().putString("correo", "ana@cliente.mx").putString("nombre", "Ana").commit()
            val f = abrir()
            tocar(f, 35.0, 35.0)
            f.btnCompartirEst.performClick()
            idle()
            val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Estacionamiento.pdf")
            assertTrue(copia.readText().startsWith("%PDF"))
            // Sharing goes through a chooser: the ACTION_SEND intent is its EXTRA_INTENT, and the
            // stream URI uses the app's own FileProvider authority.
            val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, envio.action)
            assertEquals("mx.valrofen", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
            assertEquals(View.VISIBLE, f.btnEnviarA.visibility)
            assertEquals("Enviar a Ana", f.btnEnviarA.text)
            f.btnEnviarA.performClick()
            val fin = System.currentTimeMillis() + 10_000
            // Polls for up to 10 seconds until some message folder contains mensaje.json. That
            // folder must then also hold the PDF as an attachment.
            while (outbox.listFiles()!!.none { File(it, "mensaje.json").exists() } && System.currentTimeMillis() < fin) { idle(); Thread.sleep(10) }
            assertTrue(File(outbox.listFiles()!!.single(), "Estacionamiento.pdf").readText().startsWith("%PDF"))
        } finally {
            correo.stop()
        }
    }

    /**
     * Document reference for one tower of the sample development.
     */
    private fun torre(id: String) = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
        .collection("Desarrollos").document("jacaranda").collection("Clusters").document(id)

    /**
     * The same idle-and-sleep wait that abrir uses after opening the section.
     */
    private fun esperar() = repeat(3) { idle(); Thread.sleep(100) }

    /**
     * Both levels of Torre A are made inactive before the section opens. Moving on to Torre B must
     * still select it and load its own level.
     */
    @Test fun torreSinNivelesActivos() {
        torre("torreA").collection("NivelesAdicionales").document("s1").update(mapOf("activo" to false))
        torre("torreA").collection("NivelesAdicionales").document("s2").update(mapOf("activo" to false))
        val f = abrir()
        f.imgNextCluster.performClick(); esperar()
        assertEquals("Torre B", f.clusterSeleccionado.nombre)
        assertEquals(listOf("Planta baja"), f.niveles.map { it.nombre })
    }

    /**
     * Deactivating the level currently shown, while the fragment is open, must fall back to Sótano
     * 1 and reload that level's units.
     */
    @Test fun nivelQuitadoMientrasSeMuestraOtro() {
        val f = abrir()
        f.imgNextNivelEst.performClick(); esperar()
        assertEquals("Sótano 2", f.nivelSeleccionado.nombre)
        torre("torreA").collection("NivelesAdicionales").document("s2").update(mapOf("activo" to false))
        esperar()
        assertEquals("Sótano 1", f.nivelSeleccionado.nombre)
        assertEquals(listOf("bod1", "bod2"), f.arrayCoordenadas.map { it.idUnidad })
    }

    /**
     * After switching to Torre B, renames in Torre A and its level must not reach the fragment.
     * After leaving for ProyectoID, even a rename of Torre B's level must not reach it.
     */
    @Test fun soloSeEscuchaLaTorreElegidaMientrasSeMuestra() {
        val f = abrir()
        val cajon = f.activity as CajonActivity
        f.imgNextCluster.performClick(); esperar()
        torre("torreA").update(mapOf("nombre" to "Torre A1"))
        torre("torreA").collection("NivelesAdicionales").document("s1").update(mapOf("nombre" to "Sótano uno"))
        esperar()
        assertEquals("Torre B", f.clusterSeleccionado.nombre)
        assertEquals(listOf("Planta baja"), f.niveles.map { it.nombre })
        tocarSeccion(cajon, "ProyectoID"); esperar()
        torre("torreB").collection("NivelesAdicionales").document("b1").update(mapOf("nombre" to "Planta alta"))
        esperar()
        assertEquals(listOf("Planta baja"), f.niveles.map { it.nombre })
    }
}
