/*
 * Drives the availability section of the jacaranda development the way a user would. Each test
 * builds CajonActivity, opens DisponibilidadID into its frame by reflection, and waits until the
 * facade has drawn. It then taps, pages or types, and asserts on the labels and fields the
 * fragment exposes. The helpers share state through seccion: abrir sets it, idle polls its facade,
 * and fin unregisters it from the default EventBus. tocar turns a mapping index into screen
 * coordinates from the view's escala and the display density, so the taps depend on the 200 px
 * facade image with its 100 px cells.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cajon.CajonActivity
import elvovo.Desarrollos
import java.time.Duration
import menu_principal.FragmentDesarrollo
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import pruebas.cargarUrbania
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaZoom
import secciones.disponibilidad.cotizacion2.Cotizacion2

/** Disponibilidad (Urbania / jacaranda / Torre A) abierta desde el menú de CajonActivity. */
@RunWith(RobolectricTestRunner::class)
class DisponibilidadIDTest {
    /**
     * The application context serves for building intents, reading shared preferences and, through
     * shadowOf, popping the activities the code under test started.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until abrir assigns it. While it is null, listo reports ready, so idle makes a single
     * pass.
     */
    private var seccion: DisponibilidadID? = null

    /**
     * Advances the main looper 50 ms at a time for at most 3 s of wall time, stopping as soon as
     * listo is true. The do-while guarantees at least one pass. The short sleep lets work on other
     * threads progress between passes.
     */
    private fun idle() {
        val fin = System.currentTimeMillis() + 3_000
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) } while (System.currentTimeMillis() < fin && !listo())
    }
    /**
     * Ready means the facade layout has at least one child. It is also true when no section is
     * open or its view or layout is missing, because the let chain then yields null and the elvis
     * returns true.
     */
    private fun listo() = seccion?.let { s -> s.view?.findViewById<LinearLayout>(R.id.fachadaLayout)?.let { it.childCount > 0 } } ?: true

    @Before fun datos() {
        // Runs before every test, so each one starts from freshly loaded data with icons. The idle
        // call flushes whatever that loading posted to the main looper.
        cargarUrbania(app, iconos = true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After fun fin() {
        // EventBus.getDefault is a process-wide singleton, so a fragment left registered would
        // keep receiving posts made by later tests.
        seccion?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
    }

    /** Como CajonActivity abre una sección: Class.forName("secciones." + storyboardID), con su desarrollo, en R.id.frameLayout. */
    private fun abrir(): DisponibilidadID {
        // setup drives the activity through create, start and resume. The idle that follows lets
        // it finish loading the development before its menu is read.
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single throws unless exactly one menu entry has this storyboardID, so a missing or
        // duplicated entry fails the test here.
        val entrada = cajon.desarrollo!!.menu!!.values.single { it.storyboardID == "DisponibilidadID" }
        // Class.newInstance needs a public no-argument constructor on the section class.
        val fragment = Class.forName("secciones." + entrada.storyboardID).newInstance() as FragmentDesarrollo
        // The development is assigned before the transaction, so it is already present when the
        // fragment creates its view.
        fragment.desarrollo = cajon.desarrollo!!
        // commitNow runs the replace synchronously, so the fragment's view exists when this line
        // returns.
        cajon.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNow()
        // Assigned before idle so that listo polls this fragment's facade.
        seccion = fragment as DisponibilidadID
        idle()
        return fragment
    }

    /**
     * Assumes the facade's first child is the zoomable map; the cast throws if the layout holds
     * something else there.
     */
    private fun fachada(s: DisponibilidadID) = s.view!!.findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0) as VistaMapaZoom

    /** Toca el centro del mapeo índice (cuadros de 100 px de la imagen de 200 px) como lo haría el dedo. */
    private fun tocar(s: DisponibilidadID, indice: Int) {
        val vista = fachada(s)
        // Image pixels times factor gives screen pixels.
        val factor = (vista.escala * app.resources.displayMetrics.density).toFloat()
        // Centres the 200 px image inside ll and clamps at zero when the image is wider than ll.
        // With ll 1000 px wide and factor 2, the margin is 500 - 200 = 300, so index 1 lands at x
        // = 300 + 150 * 2 = 600.
        val margen = maxOf(0, s.ll.width / 2 - (200 * factor).toInt() / 2)
        val x = margen + (indice * 100 + 50) * factor
        val t = SystemClock.uptimeMillis()
        // y is 50 image pixels, the vertical middle of the 100 px cells.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50 * factor, 0))
        // An UP event at the same point 50 ms after the DOWN completes a tap.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50 * factor, 0))
        // Lets anything the tap posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texto(s: DisponibilidadID, id: Int) = s.view!!.findViewById<TextView>(id).text.toString()

    @Test fun abreConClusterFachadaYUnidades() {
        val s = abrir()
        assertEquals(listOf("Torre A", "Torre B"), s.arrayCluster.map { it.nombre })
        assertEquals("Fachada norte", s.arrayFachadas.single().nombre)
        // Only the first cluster's units are mapped on opening; Torre B's units appear after
        // paging pagerCluster.
        assertEquals(listOf("a101", "a102"), s.arrayCoordenadas.map { it.idUnidad })
        assertEquals(listOf("Todos", "A", "B"), s.arrayProtoCombo.map { it.nombre })
        // The unit detail panel stays hidden until a unit is selected.
        assertEquals(View.GONE, s.layoutInfoDpto.visibility)
    }

    @Test fun tocarUnidadMuestraSuDetalle() {
        val s = abrir()
        tocar(s, 0)
        assertEquals(View.VISIBLE, s.layoutInfoDpto.visibility)
        assertEquals("A-101", texto(s, R.id.lblDepartamento))
        assertEquals("A", texto(s, R.id.lblNombreProto))
        // The price is formatted with thousands separators, two decimals and an MXN suffix.
        assertEquals("$2,500,000.00 MXN", texto(s, R.id.lblPrecioDpto))
        assertEquals("Disponible", texto(s, R.id.lblDisponibilidad))
        assertEquals(View.VISIBLE, s.btnCotizar.visibility)
        tocar(s, 1)
        assertEquals("A-102", texto(s, R.id.lblDepartamento))
        assertEquals("$3,100,000.00 MXN", texto(s, R.id.lblPrecioDpto))
    }

    @Test fun estatusSinPrecioNiCotizacion() {
        // Changes the shared status entry for "Disponible" before abrir, so the section already
        // sees both flags on its first display.
        Desarrollos.corporativo!!.coloresStatus!!["Disponible"]!!.apply { esPrecioVisible = false; esCotizable = false }
        val s = abrir()
        tocar(s, 0)
        // With esPrecioVisible false the price label shows "-" instead of the amount, and the
        // Cotizar button is hidden.
        assertEquals("-", texto(s, R.id.lblPrecioDpto))
        assertEquals(View.GONE, s.btnCotizar.visibility)
    }

    @Test fun filtroPorPrototipo() {
        val s = abrir()
        s.view!!.findViewById<ViewPager>(R.id.pagerProto).currentItem = 2
        idle()
        assertEquals(listOf("a102"), s.arrayCoordenadas.map { it.idUnidad })
    }

    @Test fun compararUnidad() {
        val s = abrir()
        tocar(s, 1)
        s.view!!.findViewById<CheckBox>(R.id.checkBoxComparar).performClick()
        // The comparison list is kept as a single string under arrayIdDptos; the !! fails the test
        // if nothing was saved.
        val guardados = app.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE).getString("arrayIdDptos", null)!!
        assertTrue(guardados.contains("a102"))
    }

    @Test fun otroPrototipoParaLaUnidad() {
        val s = abrir()
        tocar(s, 0)
        // Posts, with code 8, prototype protoB taken from the currently selected cluster. The
        // assertions follow without idling, so the labels must already be updated when post
        // returns.
        EventBus.getDefault().post(MensajeBus(8).apply { prototipo = DisponibilidadID.clusterDetalleSeleccionado.prototipos!!["protoB"] })
        assertEquals("B", texto(s, R.id.lblNombreProto))
        assertEquals("$2,350,000.00 MXN", texto(s, R.id.lblPrecioDpto))
        // The detail panel must stay visible while the prototype changes.
        assertFalse(s.layoutInfoDpto.visibility != View.VISIBLE)
    }

    @Test fun buscarUnidad() {
        val s = abrir()
        val panel = s.view!!.findViewById<LinearLayout>(R.id.filtro)
        (panel.getChildAt(0) as EditText).setText("102")
        // Typing "102" filters the result list, which sits at index 1 of the search panel, down to
        // a single row.
        val resultados = panel.getChildAt(1) as LinearLayout
        assertEquals(1, resultados.childCount)
        // Picking a search result selects the unit just as tapping it on the facade would.
        resultados.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A-102", texto(s, R.id.lblDepartamento))
        assertEquals(View.VISIBLE, s.layoutInfoDpto.visibility)
    }

    @Test fun cotizarAbreLaUnidadTocada() {
        val s = abrir()
        // Page 1 of pagerCluster is Torre B; the idle waits for its facade, whose second cell is
        // B-202.
        s.view!!.findViewById<ViewPager>(R.id.pagerCluster).currentItem = 1
        idle()
        tocar(s, 1)
        assertEquals("B-202", texto(s, R.id.lblDepartamento))
        s.btnCotizar.performClick()
        // nextStartedActivity pops the most recent intent started from the application.
        val cotizar = shadowOf(app).nextStartedActivity
        assertEquals(Cotizacion2::class.java.name, cotizar.component!!.className)
        // Building Cotizacion2 from the popped intent checks that its extras carry the tower, the
        // unit and the list price.
        val c = Robolectric.buildActivity(Cotizacion2::class.java, cotizar).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Torre B", c.spinnerTorres.selectedItem)
        assertEquals("Loft 202", c.spinnerDepartamento.selectedItem)
        assertEquals("$1,900,000.00 MXN", c.lblPrecioLista.text.toString())
    }

    @Config(qualifiers = "large-land")
    @Test fun ajustesConservanLaMedidaGuardada() {
        val prefs = app.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
        // medida is stored as false before the section opens. Because the final read defaults to
        // true, a lost key fails the test just as an overwritten one does.
        prefs.edit().putBoolean("medida", false).commit()
        val s = abrir()
        s.view!!.findViewById<View>(R.id.imgConfiguracion).performClick()
        // Accepts the configuration dialog without changing anything.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_config_aceptar).performClick()
        assertFalse(prefs.getBoolean("medida", true))
    }
}
