/*
 * Opens the extras quote screen the way the extras section does, then checks its price, its
 * schemes, that its listeners stop, and PDF sharing and mailing. abrir loads sample data, opens
 * CajonActivity, switches to AdicionalesID, taps a point on the first level map and presses
 * Cotizar, then builds CotizadorEstacionamiento from that intent. The controller is kept, so a
 * test can take the same activity through its lifecycle. The polling helpers idle the main looper
 * with short sleeps, because some results arrive from other threads.
 */
package secciones.estacuinamiento

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import modelo.ClusterDetalle
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import pruebas.tocarSeccion
import remoto.Servicios
import secciones.AdicionalesID
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento
import standin.mail.MailServer
import java.io.File
import java.nio.file.Files

/** Cotizar en Adicionales abre el cotizador de estacionamiento con la unidad tocada y su precio. */
@RunWith(RobolectricTestRunner::class)
class CotizadorEstacionamientoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Three rounds of idling with 100 ms sleeps give work posted from background threads time to
     * reach the main looper.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
    /**
     * Set by abrir so that a test can pause, stop and destroy the same activity.
     */
    private var controlador: ActivityController<CotizadorEstacionamiento>? = null

    /** Taps Bodega 1 on the extras section's level map and Cotizar, and opens the quote screen with that intent. */
    private fun abrir(): CotizadorEstacionamiento {
        cargarUrbania(app)
        idle()
        val cajon = Robolectric.buildActivity(CajonActivity::class.java,
            Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")).setup().get()
        idle()
        tocarSeccion(cajon, "AdicionalesID")
        idle()
        val f = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as AdicionalesID
        val m = f.linearMapeosEstacionamiento.getChildAt(0) as MapeoEstacionamiento
        // Turns map units into pixels: escala times screen density.
        val k = m.escala * m.resources.displayMetrics.density
        // A single ACTION_UP at 35 map units on each axis; f.mar is added to x only.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (35.0 * k + f.mar).toFloat(), (35.0 * k).toFloat(), 0))
        idle()
        f.btnCotizar.performClick()
        // Cotizar starts its intent from the fragment's activity, so it is read from there.
        val i = shadowOf(f.activity).nextStartedActivity
        val c = Robolectric.buildActivity(CotizadorEstacionamiento::class.java, i).also { controlador = it }.setup().get()
        idle()
        return c
    }

    @Test fun cotizarAbreElCotizadorConElPrecio() {
        val c = abrir()
        // The hidden tower Anexo sorts first among all towers by name.
        assertEquals("Torre A", c.spinnerTorres.selectedItem)
        assertEquals("Bodega 1", c.findViewById<android.widget.TextView>(R.id.lblNombre1).text.toString())
        assertEquals("$85,000.00 USD", c.findViewById<android.widget.TextView>(R.id.lblPrecio).text.toString())
        // precioLista holds the raw 85,000 behind the formatted label.
        assertEquals(85000.0, c.precioLista, 0.0)
        // A 10% discount: the price less the discount, in the label and in the schemes.
        c.v2.setText("10")
        // 85,000 × 10 / 100 = 8,500, and 85,000 − 8,500 = 76,500.
        assertEquals("$8,500.00", c.v1.text.toString())
        assertEquals("$76,500.00", c.lblPrecioFinal.text.toString())
        // A 600×2400 layout binds the rows, so each scheme's view holder can be read.
        c.recyclerEsquemas.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        c.recyclerEsquemas.layout(0, 0, 600, 2400)
        assertTrue(c.arrayEsquemas.isNotEmpty())
        // Each row's final price is 76,500 less that scheme's own descuento percent, with no
        // decimals; a 5% scheme gives 76,500 × 0.95 = 72,675, shown as "$72,675".
        assertEquals(c.arrayEsquemas.map { "$" + java.text.DecimalFormat("#,###").format(76500 * (1 - it.descuento / 100)) },
            (0 until c.arrayEsquemas.size).map { c.recyclerEsquemas.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.lblPrecioFinal).text.toString() })
    }

    @Test fun cerradoDejaDeEscucharLosNiveles() {
        val c = abrir()
        val adaptador = c.spinnerNivel.adapter
        // The activity is destroyed first, so the level change below must not reach it; the
        // spinner keeping the very same adapter shows that nothing rebuilt it.
        controlador!!.pause().stop().destroy()
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
            .collection("Clusters").document("torreA").collection("NivelesAdicionales").document("s0").update(mapOf("nombre" to "Sótano 0"))
        idle()
        assertSame(adaptador, c.spinnerNivel.adapter)
    }

    private fun esperar(listo: () -> Boolean) {
        val fin = System.currentTimeMillis() + 20_000
        while (!listo() && System.currentTimeMillis() < fin) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test fun pdfCompartidoYEnviado() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // FileProvider caches its roots in a static: drop those an earlier test made for its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            val c = abrir()
            // Set after abrir, so only the requests made from here on use the MailServer.
            Servicios.urlRoot = correo.url
            c.findViewById<View>(R.id.btnCompartir).performClick()
            var chooser: Intent? = null
            esperar { chooser = shadowOf(app).nextStartedActivity; chooser != null }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            // A second PDF from the same screen: the level map is captured again.
            c.txtCorreoCte.setText("ana@cliente.mx")
            c.btnEnviarCorreo.performClick()
            esperar { outbox.listFiles()!!.any { File(it, "mensaje.json").exists() } }
            val carpeta = outbox.listFiles()!!.single()
            assertTrue(File(carpeta, "mensaje.json").readText().contains("ana@cliente.mx"))
            assertTrue(carpeta.listFiles()!!.single { it.name.endsWith(".pdf") }.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        } finally {
            correo.stop()
        }
    }

    @Test fun torreSinCuentasBancariasComparte() {
        // Same storage root and FileProvider cache reset as pdfCompartidoYEnviado, since this test
        // also writes and shares a PDF.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The intent comes from abrir, already filled by the extras section; its cluster is then
        // edited and put back.
        val i = abrir().intent
        // The tower as the extras section passes it when it has no bank accounts.
        i.putExtra("desarrollo", (i.getSerializableExtra("desarrollo") as ClusterDetalle).apply { cuentasBancarias = null })
        // A second activity is built from the edited intent, and sharing from it must still reach
        // the chooser.
        val c = Robolectric.buildActivity(CotizadorEstacionamiento::class.java, i).setup().get()
        idle()
        c.findViewById<View>(R.id.btnCompartir).performClick()
        var chooser: Intent? = null
        esperar { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
    }
}
