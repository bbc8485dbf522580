package secciones

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pruebas.cargarUrbania
import pruebas.tocarSeccion

/** The gallery section of jacaranda (sample data), opened from the development screen's menu. */
@RunWith(RobolectricTestRunner::class)
class GaleriaFullscreenIDTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        cargarUrbania(app)
        idle()
    }

    private fun abrir(): GaleriaFullscreenID {
        val cajon = Robolectric.buildActivity(CajonActivity::class.java,
            Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        idle()
        tocarSeccion(cajon, "GaleriaFullscreenID")
        idle()
        return cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as GaleriaFullscreenID
    }

    private fun categoria(g: GaleriaFullscreenID, nombre: String) {
        val lista = g.recyclerCategoria
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 600, 200)
        lista.findViewHolderForAdapterPosition(g.arrCategoria.indexOf(nombre))!!.itemView.performClick()
        idle()
    }

    @Test fun categoriaOtraVezTrasTodos() {
        val g = abrir()
        val pager = g.view!!.findViewById<ViewPager>(R.id.pager)
        categoria(g, "Interiores")
        categoria(g, "Todos")
        categoria(g, "Interiores")
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        assertEquals("Cocina", GaleriaFullscreenID.lblTituloGaleria.text.toString())
    }

    @Test fun galeriaSinCategorias() {
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
            .update(mapOf("galerias" to mapOf("interiores" to mapOf("items" to mapOf("sala" to mapOf("titulo" to "Sala", "orden" to 1))))))
        val g = abrir()
        assertEquals(0, g.view!!.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals(listOf("Todos"), g.arrCategoria)
    }
}
