/*
 * Opens the Ubicación section of jacaranda from the CajonActivity menu and checks UbicacionID's
 * map. It covers the camera, the markers tagged with Lugar objects, the info window, category
 * filtering, the directions dialog, the send button and the sketch that opens ZoomImage. datos
 * clears Servicios.urlRoot, so the send button stays hidden unless a test sets a URL. tocarFila
 * lays a RecyclerView out at 600 by 1200 before clicking a row, and serves for both the drawer
 * menu and the section's category list.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.FirebaseFirestore
import menu_principal.AdapterMenu
import modelo.ImagenRef
import modelo.Lugar
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import remoto.Servicios
import utilerias.Utilerias
import zoom_generico.ZoomImage

/** The location section (map of jacaranda and the places near it), opened from the development screen's menu. */
@RunWith(RobolectricTestRunner::class)
class UbicacionIDTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        cargarUrbania(app, iconos = true)
        // urlRoot is static and shared across tests, so it is reset here before each one.
        Servicios.urlRoot = null
        idle()
    }

    private fun tocarFila(lista: RecyclerView, posicion: Int) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 600, 1200)
        // The !! fails if the position is out of range or its row was not laid out.
        lista.findViewHolderForAdapterPosition(posicion)!!.itemView.performClick()
        idle()
    }

    /** Opens the development screen and taps the "Ubicación" row of its menu. */
    private fun abrir(): UbicacionID {
        val intent = Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get().also { idle() }
        val menu = cajon.findViewById<RecyclerView>(R.id.listaCajon)
        tocarFila(menu, (menu.adapter as AdapterMenu).items.indexOfFirst { it.titulo == "Ubicación" })
        // The title check confirms that the tap really navigated to the section.
        assertEquals("Ubicación", cajon.lblTitulo.text)
        return cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as UbicacionID
    }

    /**
     * Every marker's tag must be a Lugar, or the cast throws. Collecting the names into a set
     * ignores marker order.
     */
    private fun nombres(u: UbicacionID) = u.gmap.markers.map { (it.tag as Lugar).nombre }.toSet()

    @Test fun mapaConDesarrolloYLugares() {
        val u = abrir()
        // LatLng equality compares the doubles exactly.
        assertEquals(LatLng(20.6767, -103.3475), u.gmap.cameraPosition.target)
        assertEquals(15F, u.gmap.cameraPosition.zoom)
        assertTrue(u.gmap.uiSettings.isZoomControlsEnabled)
        assertNotNull(u.gmap.mapStyle)
        assertEquals("Av. de las Jacarandas 120, Col. Centro", u.lblDireccion.text.toString())
        assertEquals(setOf("Torre Jacaranda", "Colegio Jalisco", "Jardín de niños Arcoíris", "Hospital Centro"), nombres(u))
        val principal = u.gmap.markers.single { (it.tag as Lugar).nombre == "Torre Jacaranda" }
        // The development's logo is its pin; the places get the default one.
        assertNotNull(principal.icon!!.bitmap)
        // Only the development's pin has a bitmap icon; every place uses the default marker, whose
        // bitmap is null.
        assertTrue(u.gmap.markers.filter { it !== principal }.all { it.icon!!.bitmap == null })
        // The info window for the development shows its address.
        val info = u.gmap.infoWindowAdapter!!.getInfoContents(principal)!!
        assertEquals("Av. de las Jacarandas 120, Col. Centro", info.findViewById<TextView>(R.id.lblDireccionLugar).text.toString())
        // Hidden because datos left urlRoot null.
        assertEquals(View.GONE, u.view!!.findViewById<View>(R.id.btnEnviarA).visibility)
    }

    @Test fun categoriaFiltraLosLugares() {
        val u = abrir()
        val lista = u.recyclerMenu
        assertEquals(2, lista.adapter!!.itemCount)
        // Categories toggle. Row 1 narrows the map to the development plus Hospital Centro, row 0
        // switches it to the other category, and tapping row 0 again restores all four markers.
        tocarFila(lista, 1)
        assertEquals(setOf("Torre Jacaranda", "Hospital Centro"), nombres(u))
        tocarFila(lista, 0)
        assertEquals(setOf("Torre Jacaranda", "Colegio Jalisco", "Jardín de niños Arcoíris"), nombres(u))
        tocarFila(lista, 0)
        assertEquals(4, u.gmap.markers.size)
    }

    @Test fun comoLlegar() {
        val u = abrir()
        // Each call opens the dialog afresh, taps one option and checks the dialog closed. It
        // returns the started intent, or null when nothing was started.
        fun opcion(id: Int): Intent? {
            u.view!!.findViewById<Button>(R.id.btnComoLlegar).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<View>(id).performClick()
            assertTrue(!d.isShowing)
            return shadowOf(app).nextStartedActivity
        }
        // Both links carry the development's coordinates from the camera target. Cancelar starts
        // no activity.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=20.6767,-103.3475", opcion(R.id.lblMaps)!!.dataString)
        assertEquals("https://waze.com/ul?ll=20.6767,-103.3475&navigate=yes", opcion(R.id.lblWaze)!!.dataString)
        assertEquals(null, opcion(R.id.lblCancelar))
    }

    @Test fun enviarAConCorreoGuardado() {
        // Any non-null URL works here; no request is made or checked.
        Servicios.urlRoot = "http://localhost/"
        app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).edit().putString("correo", "ana@cliente.mx").putString("nombre", "Ana").commit()
        val enviar = abrir().view!!.findViewById<Button>(R.id.btnEnviarA)
        assertEquals(View.VISIBLE, enviar.visibility)
        assertEquals("Enviar a Ana", enviar.text)
    }

    @Config(qualifiers = "large-land")
    @Test fun croquisAbreZoom() {
        // A first visit: the sketch is fetched while the section opens.
        val u = abrir()
        u.imgCroquis!!.performClick()
        val zoom = shadowOf(app).nextStartedActivity
        assertEquals(ZoomImage::class.java.name, zoom.component!!.className)
        // ZoomImage receives the local path that Utilerias records for media croquisJacaranda, and
        // that file must be non-empty.
        assertEquals(Utilerias().consultaBD(ImagenRef().apply { idMedia = "croquisJacaranda" })!!.path, zoom.getStringExtra("ruta_media"))
        assertTrue(java.io.File(zoom.getStringExtra("ruta_media")!!).length() > 0)
        val activity = Robolectric.buildActivity(ZoomImage::class.java, zoom).setup().get()
        assertNotNull(activity.findViewById<android.widget.ImageView>(R.id.img).drawable)
    }

    @Test fun desarrolloActualizadoRedibujaElMapa() {
        val u = abrir()
        // Updating the development document makes the section redraw the map.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
            .update(mapOf("nombre" to "Torre Jacaranda II"))
        idle()
        // After the redraw the map still holds exactly four markers, so the old ones were not left
        // behind.
        assertEquals(4, u.gmap.markers.size)
        assertEquals(setOf("Torre Jacaranda", "Colegio Jalisco", "Jardín de niños Arcoíris", "Hospital Centro"), nombres(u))
    }
}
