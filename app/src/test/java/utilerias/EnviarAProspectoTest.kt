/*
 * Sends mail, video and sketch messages through EnviarAProspecto to a MailServer that writes each
 * message it accepts into a folder of a temporary outbox. JUnit makes a new instance for each
 * test, so each test gets its own server, outbox and small text PDF in filesDir, and @After stops
 * the server. Each test checks the toast shown, that the loading button is cleared, and that a
 * rejected address or a stopped server leaves the outbox empty.
 */
package utilerias

import android.os.Looper
import com.droidbond.loadingbutton.LoadingButton
import java.io.File
import java.nio.file.Files
import mx.valrofen.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import remoto.Servicios
import standin.mail.MailServer

@RunWith(RobolectricTestRunner::class)
class EnviarAProspectoTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val outbox = Files.createTempDirectory("outbox").toFile()
    private val server = MailServer(outbox).start()
    /**
     * Written as text starting with %PDF-1.4, so it can be compared as a string with the
     * attachment the server stores.
     */
    private val pdf = File(ctx.filesDir, "Brochure.pdf").apply { writeText("%PDF-1.4 prueba") }

    @After fun stop() = server.stop()

    private fun enviar(correo: String): LoadingButton {
        // Put in the loading state first, so the test can check that the send clears it.
        val boton = LoadingButton(ctx).apply { showLoading() }
        // Cleared so that the wait below stops on this send's toast and not on an earlier one.
        ShadowToast.reset()
        EnviarAProspecto().enviarCorreo2(pdf, correo, "Prototipo", "Hola", boton, ctx)
        // Polls for at most 10 seconds until any toast appears, since the send reports back on the
        // main looper.
        val fin = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return boton
    }

    @Test fun enviaAlOutbox() {
        // The adviser name stored in infoAsesor is expected to appear in the message written to
        // the outbox.
        ctx.getSharedPreferences("infoAsesor", 0).edit().putString("nombre", "Ana Asesora").commit()
        Servicios.urlRoot = server.url
        val boton = enviar("cliente@ejemplo.mx")
        assertEquals(ctx.getString(R.string.mensaje_correo_enviado), ShadowToast.getTextOfLatestToast())
        assertFalse(boton.isLoading)
        val dir = outbox.listFiles()!!.single()
        val mensaje = File(dir, "mensaje.json").readText()
        listOf("cliente@ejemplo.mx", "Prototipo", "Ana Asesora").forEach { assertTrue(mensaje, it in mensaje) }
        assertEquals("%PDF-1.4 prueba", File(dir, "Brochure.pdf").readText())
    }

    @Test fun servicioCaidoORechazo() {
        Servicios.urlRoot = server.url
        // An address without @ is refused, with the not-sent toast.
        enviar("sin-arroba")
        assertEquals(ctx.getString(R.string.mensaje_correo_no_enviado), ShadowToast.getTextOfLatestToast())
        // With the server stopped, the same send cannot connect and must show the same toast.
        server.stop()
        val boton = enviar("cliente@ejemplo.mx")
        assertEquals(ctx.getString(R.string.mensaje_correo_no_enviado), ShadowToast.getTextOfLatestToast())
        assertFalse(boton.isLoading)
        // Neither failure leaves a folder in the outbox.
        assertTrue(outbox.listFiles()!!.isEmpty())
    }

    @Test fun videoYCroquisRechazadosNoSeDanPorEnviados() {
        Servicios.urlRoot = server.url
        // Each call gets the same reset-and-wait as enviar, since these methods take no button.
        listOf<() -> Unit>(
            { EnviarAProspecto().enviarVideo("sin-arroba", "Video", "https://video.example/recorrido", ctx) },
            { EnviarAProspecto().enviarCroquis(pdf, "sin-arroba", "Croquis", "Hola", ctx) }
        ).forEach { llamada ->
            ShadowToast.reset()
            llamada()
            val fin = System.currentTimeMillis() + 10_000
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < fin) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals(ctx.getString(R.string.mensaje_correo_no_enviado), ShadowToast.getTextOfLatestToast())
        }
        assertTrue(outbox.listFiles()!!.isEmpty())
    }
}
