/*
 * Covers parking for jacaranda along two paths. The first goes from a unit tapped in
 * DisponibilidadID, through its parking button, into EstacionamientoActivity. The second goes from
 * the menu's EstacionamientosID section, through a tapped space, into CotizadorEstacionamiento and
 * its shared PDF. Every test builds CajonActivity through cajon(), which also drains the main
 * looper. Started activities are followed by rebuilding them from
 * shadowOf(app).nextStartedActivity. The disponibilidad field exists only so fin can unregister
 * that fragment from the default EventBus.
 */
package secciones

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import cajon.CajonActivity
import java.io.File
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import pruebas.tocarSeccion
import secciones.disponibilidad.VistaMapaZoom
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.estacuinamiento.MapeoEstacionamiento
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento

/** Estacionamientos de jacaranda: los de una unidad desde Disponibilidad, y la sección del menú hasta el PDF de la cotización. */
@RunWith(RobolectricTestRunner::class)
class EstacionamientosIDTest {
    private val app = RuntimeEnvironment.getApplication()
    private var disponibilidad: DisponibilidadID? = null

    /**
     * Drains the main looper five times with 100 ms pauses, a fixed wait of about half a second
     * rather than polling for a condition.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

    @Before fun datos() {
        cargarUrbania(app)
        idle()
    }

    @After fun fin() {
        disponibilidad?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
    }

    private fun cajon() = Robolectric.buildActivity(CajonActivity::class.java,
        Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get().also { idle() }

    @Test fun unidadConCajonesAbreSusEstacionamientos() {
        val cajon = cajon()
        // Created directly instead of through the menu, and recorded so fin can unregister it.
        val d = DisponibilidadID().also { disponibilidad = it }
        d.desarrollo = cajon.desarrollo!!
        cajon.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, d).commitNow()
        idle()
        val fachada = d.view!!.findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0) as VistaMapaZoom
        val k = (fachada.escala * app.resources.displayMetrics.density).toFloat()
        // Same arithmetic as a tap on the first 100 px cell: the margin that centres the 200 px
        // image, plus 50 image pixels scaled by k.
        val x = maxOf(0, d.ll.width / 2 - (200 * k).toInt() / 2) + 50 * k
        val t = SystemClock.uptimeMillis()
        fachada.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50 * k, 0))
        fachada.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50 * k, 0))
        idle()
        // The parking button must be showing once the first unit of Torre A is selected.
        assertEquals(View.VISIBLE, d.btnEstacionamiento.visibility)
        d.btnEstacionamiento.performClick()
        val a = Robolectric.buildActivity(EstacionamientoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        // single fails if the activity hosts more than one fragment.
        val f = a.supportFragmentManager.fragments.single() as EstacionamientosID
        assertEquals("Torre A", f.clusterSeleccionado.nombre)
        // The section opens on the unit's level, page 1, with only its space c3 mapped and marked.
        assertEquals(1, f.pagerNivelUnidad.currentItem)
        assertEquals(listOf("c3"), f.arrayCoordenadas.map { it.idUnidad })
        assertEquals("c3", f.idsMarcados)
    }

    @Test fun cajonCotizadoYPdfCompartido() {
        // Points external storage at the public directory, so the Downloads folder used for the
        // PDF copy resolves for this test.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // FileProvider caches its roots in a static: drop those an earlier test made for its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val cajon = cajon()
        // Opens the menu section whose storyboard name is EstacionamientosID.
        tocarSeccion(cajon, "EstacionamientosID")
        idle()
        val f = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as EstacionamientosID
        val m = f.linearMapeosEstacionamiento.getChildAt(0) as MapeoEstacionamiento
        val k = m.escala * m.resources.displayMetrics.density
        // A lone UP event is enough for the mapping to select a space. The point is 35 image
        // pixels in on both axes, shifted right by f.mar; with k = 2 and mar = 40 it is (110, 70).
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (35.0 * k + f.mar).toFloat(), (35.0 * k).toFloat(), 0))
        assertEquals("Cajón 1", f.lblNombre1.text)
        assertEquals("$120,000.00 MXN", f.lblPrecio.text)
        f.btnCotizar.performClick()
        val c = Robolectric.buildActivity(CotizadorEstacionamiento::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        // Planta baja comes first by orden, after Azotea by name.
        assertEquals("Planta baja", c.spinnerNivel.selectedItem)
        assertEquals("Cajón 1", c.spinnerEstacionamiento.selectedItem)
        assertEquals("Torre A", c.spinnerTorres.selectedItem)
        // precioLista holds the numeric list price, compared with zero tolerance.
        assertEquals(120000.0, c.precioLista, 0.0)
        c.findViewById<View>(R.id.btnCompartir).performClick()
        idle()
        val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Cotización.pdf")
        // A PDF file begins with the %PDF signature.
        assertTrue(copia.readText().startsWith("%PDF"))
        // The started activity is a wrapper whose EXTRA_INTENT carries the actual send intent.
        val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        // An authority of mx.valrofen means the PDF is shared as a FileProvider content URI, not
        // as a raw file path.
        assertEquals("mx.valrofen", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test fun cajonDeOtroNivelCotizado() {
        val cajon = cajon()
        tocarSeccion(cajon, "EstacionamientosID")
        idle()
        val f = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as EstacionamientosID
        // Moves to the second level before tapping, so the same point selects Cajón 3.
        f.pagerNivelUnidad.currentItem = 1
        idle()
        val m = f.linearMapeosEstacionamiento.getChildAt(0) as MapeoEstacionamiento
        val k = m.escala * m.resources.displayMetrics.density
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (35.0 * k + f.mar).toFloat(), (35.0 * k).toFloat(), 0))
        assertEquals("Cajón 3", f.lblNombre1.text)
        f.btnCotizar.performClick()
        val c = Robolectric.buildActivity(CotizadorEstacionamiento::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        // Azotea's only space, not the development's place among the developments.
        assertEquals("Azotea", c.spinnerNivel.selectedItem)
        assertEquals("Cajón 3", c.spinnerEstacionamiento.selectedItem)
        // The level's own price, distinct from Cajón 1's 120,000.
        assertEquals(110000.0, c.precioLista, 0.0)
    }
}
