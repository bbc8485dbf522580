package secciones

import android.content.Intent
import android.os.Looper
import android.view.View
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import io.realm.Realm
import modelo.MediaBD
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pruebas.cargarUrbania

/** The presentation section of jacaranda (sample data), the first one the development screen shows. */
@RunWith(RobolectricTestRunner::class)
class ProyectoIDTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        cargarUrbania(app)
        idle()
    }

    private fun abrir(): ProyectoID {
        val cajon = Robolectric.buildActivity(CajonActivity::class.java,
            Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        idle()
        return cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as ProyectoID
    }

    @Test fun brochureQueNoSeDescarga() {
        // The brochure's file is missing from storage.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Media").document("brochureJacaranda")
            .update(mapOf("path" to "Urbania/brochures/otro.pdf"))
        val proyecto = abrir()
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
}
