/*
 * Follows a unit from the availability fragment to its options screen, and from there to the zoom
 * and quote screens, checking each intent that is started. Sample data with icons is loaded and
 * options are turned on for the Disponible status. CajonActivity then hosts a DisponibilidadID
 * fragment, which is polled until its facade is built. The Opcionales activity is built from the
 * recorded intent. The test checks its texts and its Glide-loaded image, then the activities that
 * its two taps start.
 */
package secciones.disponibilidad.opcionales

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cajon.CajonActivity
import elvovo.Desarrollos
import java.time.Duration
import modelo.ClusterDetalle
import mx.valrofen.R
import mx.valrofen.ZoomImageRef
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pruebas.cargarUrbania
import secciones.DisponibilidadID

/** Opcionales de la unidad A-101 (prototipo A de jacaranda), abiertos desde Disponibilidad. */
@RunWith(RobolectricTestRunner::class)
class OpcionalesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Waits for the image Glide loads off the main thread. */
    private fun imagen(iv: ImageView): ImageView {
        // Idles the looper in 50 ms steps for at most 5 seconds, since Glide decodes off the main
        // thread and posts the result back; the caller's assertNotNull fails if no drawable
        // arrives.
        val fin = System.currentTimeMillis() + 5_000
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) } while (iv.drawable == null && System.currentTimeMillis() < fin)
        return iv
    }

    @Test fun opcionalesConImagenZoomYCotizar() {
        cargarUrbania(app, iconos = true)
        shadowOf(Looper.getMainLooper()).idle()
        // Set before the fragment opens, so the tapped unit can show btnOpcionales.
        Desarrollos.corporativo!!.coloresStatus!!["Disponible"]!!.opcionalesActivados = true

        // Availability as CajonActivity opens it, then a tap on unit A-101 of the facade.
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment gets the activity's desarrollo before it is attached, and commitNow adds it
        // at once.
        val s = DisponibilidadID().apply { desarrollo = cajon.desarrollo!! }
        cajon.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, s).commitNow()
        val fin = System.currentTimeMillis() + 3_000
        // Polls for at most 3 seconds until fachadaLayout has children, that is, until the facade
        // has been built.
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) } while (System.currentTimeMillis() < fin && s.view!!.findViewById<LinearLayout>(R.id.fachadaLayout).childCount == 0)
        try {
            s.vistaMapaEvent(0)
            assertEquals(View.VISIBLE, s.btnOpcionales.visibility)
            s.btnOpcionales.performClick()
        } finally { if (EventBus.getDefault().isRegistered(s)) EventBus.getDefault().unregister(s) }

        val opcionales = Robolectric.buildActivity(Opcionales::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val lista = opcionales.imgProto.parent as LinearLayout
        // Keeps only TextView children of imgProto's parent, in layout order; Button is a
        // TextView, which is how "Cotizar" ends the list.
        val textos = (0 until lista.childCount).map { lista.getChildAt(it) }.filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("Jacaranda", "Opcionales de A-101 (A)", "Closets", "Cocina integral", "Cotizar"), textos)
        assertNotNull(imagen(opcionales.imgProto).drawable)

        opcionales.imgProto.performClick()
        val zoom = shadowOf(app).nextStartedActivity
        assertEquals(ZoomImageRef::class.java.name, zoom.component!!.className)
        assertNotNull(imagen(Robolectric.buildActivity(ZoomImageRef::class.java, zoom).setup().get().findViewById(R.id.img)).drawable)

        opcionales.btnCotizar.performClick()
        val cotizar = shadowOf(app).nextStartedActivity
        assertEquals("secciones.disponibilidad.cotizacion2.Cotizacion2", cotizar.component!!.className)
        // The cluster travels as a Serializable extra and is checked by its id after the trip.
        assertEquals("torreA", (cotizar.getSerializableExtra("desarrollo") as ClusterDetalle).id)
        assertEquals(0, cotizar.getIntExtra("positionUnidad", -1))
        assertEquals("jacaranda", cotizar.getStringExtra("idDesarrollo"))
        assertEquals("protoA", cotizar.getStringExtra("proto_id"))
    }
}
