/*
 * Walks one quote end to end for ceiba. CajonActivity opens straight into DisponibilidadID, the
 * unit is found through the search panel, and Cotizar starts Cotizador. Its PDF is then shared
 * through a chooser and e-mailed to a local MailServer. All waiting goes through esperar, which
 * drives the main looper in 50 ms steps until a condition holds or 20 s pass. s keeps the section
 * so fin can unregister it from the default EventBus.
 */
package secciones.disponibilidad

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cajon.CajonActivity
import java.io.File
import java.nio.file.Files
import java.time.Duration
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import remoto.Servicios
import secciones.DisponibilidadID
import standin.mail.MailServer

/** Cotizar in availability of Residencial Ceiba (idCotizador CotizadorOriginaID) opens Cotizador; its PDF is shared and e-mailed. */
@RunWith(RobolectricTestRunner::class)
class CotizadorTest {
    private val app = RuntimeEnvironment.getApplication()
    private var s: DisponibilidadID? = null

    @After fun fin() {
        s?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
    }

    private fun esperar(listo: () -> Boolean) {
        val fin = System.currentTimeMillis() + 20_000
        // Runs at least one step, even when the condition already holds.
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) } while (!listo() && System.currentTimeMillis() < fin)
    }

    @Test fun cotizarCompartirYEnviar() {
        cargarUrbania(app)
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "ceiba")).setup().get()
        // The lambda both captures the fragment in s and checks the facade. The nullable cast lets
        // an empty frame pass, but it throws if a different fragment type is there.
        esperar { s = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as DisponibilidadID?; (s?.view?.findViewById<LinearLayout>(R.id.fachadaLayout)?.childCount ?: 0) > 0 }
        val panel = s!!.view!!.findViewById<LinearLayout>(R.id.filtro)
        (panel.getChildAt(0) as EditText).setText("102")
        (panel.getChildAt(1) as LinearLayout).getChildAt(0).performClick()
        // Lets the search pick's work finish before Cotizar is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        s!!.btnCotizar.performClick()
        val c = Robolectric.buildActivity(Cotizador::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Casa 102", c.findViewById<TextView>(R.id.lblDpto).text.toString())
        assertEquals("$4,800,000.00 MXN", c.findViewById<TextView>(R.id.lblPrecioLista).text.toString())
        // The cluster's scheme and the development's, by enganche.
        assertEquals(listOf(30.0, 90.0), c.arrayEsquemas.map { it.enganche })
        // The first scheme is preselected, its enganche shown with one decimal and a percent sign.
        assertEquals("30.0%", c.findViewById<TextView>(R.id.txtEnganche).text.toString())

        // Points external storage at the public directory so the PDF copy lands in a readable
        // Downloads folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The customer's fields are filled in before sharing, so the quote carries them.
        c.txtNombreCte.setText("Ana Ruiz"); c.txtTelefonoCte.setText("5512345678"); c.txtCorreoCte.setText("ana@cliente.mx")
        c.findViewById<TextView>(R.id.btnCompartir).performClick()
        var chooser: Intent? = null
        // PDF generation may finish later, so the test waits until an activity has been started,
        // keeping it in chooser.
        esperar { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        assertEquals("mx.valrofen", chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Cotizacion.pdf").readText(Charsets.ISO_8859_1)
        // The trailing space in the pattern keeps /Pages from matching, so it counts the quote's
        // five page objects.
        assertEquals(5, Regex("/Type /Page ").findAll(pdf).count())

        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            // The quote's send button posts to this server's URL.
            Servicios.urlRoot = correo.url
            c.btnEnviarCorreo.performClick()
            esperar { outbox.listFiles()!!.any { File(it, "mensaje.json").exists() } }
            val carpeta = outbox.listFiles()!!.single()
            val mensaje = File(carpeta, "mensaje.json").readText()
            // The stored message names both the customer's address and the development.
            assertTrue(mensaje.contains("ana@cliente.mx") && mensaje.contains("Residencial Ceiba"))
            assertTrue(carpeta.listFiles()!!.single { it.name.endsWith(".pdf") }.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        } finally {
            correo.stop()
        }
    }
}
