package secciones.estacuinamiento

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import elvovo.Desarrollos
import io.realm.Realm
import menu_principal.AdapterMenu
import modelo.Corporativo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import secciones.AdicionalesID
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento
import standin.SampleData
import utilerias.Utilerias

/** Cotizar en Adicionales abre el cotizador de estacionamiento con la unidad tocada y su precio. */
@RunWith(RobolectricTestRunner::class)
class CotizadorEstacionamientoTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

    @Test fun cotizarAbreElCotizadorConElPrecio() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "mx.valrofen.com.squareup.picasso")
        SampleData.load()
        Realm.init(app)
        Utilerias().guardarCorporativo("Urbania", app)
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").get()
            .addOnSuccessListener { Desarrollos.corporativo = it.toObject(Corporativo::class.java) }
        idle()
        val cajon = Robolectric.buildActivity(CajonActivity::class.java,
            Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        idle()
        val lista = cajon.findViewById<RecyclerView>(R.id.listaCajon)
        val fila = (lista.adapter as AdapterMenu).items.indexOfFirst { it.storyboardID == "AdicionalesID" }
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 600, 2400)
        lista.findViewHolderForAdapterPosition(fila)!!.itemView.performClick()
        idle()
        val f = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as AdicionalesID
        val m = f.linearMapeosEstacionamiento.getChildAt(0) as MapeoEstacionamiento
        val k = m.escala * m.resources.displayMetrics.density
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (35.0 * k + f.mar).toFloat(), (35.0 * k).toFloat(), 0))
        idle()
        f.btnCotizar.performClick()
        val i = shadowOf(f.activity).nextStartedActivity
        val c = Robolectric.buildActivity(CotizadorEstacionamiento::class.java, i).setup().get()
        idle()
        assertEquals("Bodega 1", c.findViewById<android.widget.TextView>(R.id.lblNombre1).text.toString())
        assertEquals("$85,000.00 USD", c.findViewById<android.widget.TextView>(R.id.lblPrecio).text.toString())
        assertEquals(85000.0, c.precioLista, 0.0)
    }
}
