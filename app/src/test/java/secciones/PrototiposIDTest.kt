/*
 * Opens the Prototipos section of jacaranda from the CajonActivity menu and checks how
 * PrototiposID lists prototypes under each tower, in both phone and tablet layouts. It then
 * follows a tapped prototype into CompartirPrototipo, whose PDF is saved, shared and e-mailed to a
 * local MailServer. datos switches the section on in the Firestore menu before any activity is
 * built, so the menu row exists. RecyclerViews are measured and laid out by hand with medir,
 * because findViewHolderForAdapterPosition returns null for rows that were never laid out.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import elvovo.Desarrollos
import java.io.File
import java.nio.file.Files
import menu_principal.AdapterMenu
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import remoto.Servicios
import secciones.prototipos.CompartirPrototipo
import standin.mail.MailServer

/** Prototipos de Torre Jacaranda (datos de ejemplo) y la pantalla que comparte uno en PDF. */
@RunWith(RobolectricTestRunner::class)
class PrototiposIDTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        cargarUrbania(app, iconos = true)
        val db = FirebaseFirestore.getInstance()
        // La sección viene inactiva en los datos de ejemplo: se activa en el menú del desarrollo.
        val ref = db.collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
        // A read-modify-write on the development document. The listener only runs when idle drains
        // the main looper at the end of datos.
        ref.get().addOnSuccessListener {
            // The unchecked cast, and the !! on data, fail the setup if the document has no menu
            // map.
            @Suppress("UNCHECKED_CAST") val menu = (it.data!!["menu"] as Map<String, Map<String, Any?>>).toMutableMap()
            // Map plus a pair returns a copy with activo added or replaced; the !! fails if the
            // menu has no prototipos entry.
            menu["prototipos"] = menu["prototipos"]!! + ("activo" to true)
            // The whole menu map is written back, not just the one changed field.
            ref.update(mapOf("menu" to menu))
        }
        idle()
    }

    private fun medir(lista: RecyclerView) {
        // An exact 600 by 3000 box is tall enough for every row of the sample lists to be laid out
        // and bound.
        lista.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 600, 3000)
    }

    private fun abrirPrototipos(): RecyclerView {
        val intent = Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get().also { idle() }
        val menu = cajon.findViewById<RecyclerView>(R.id.listaCajon)
        medir(menu)
        // If no row is titled Prototipos, indexOfFirst gives -1, the lookup returns null and the
        // !! fails.
        menu.findViewHolderForAdapterPosition((menu.adapter as AdapterMenu).items.indexOfFirst { it.titulo == "Prototipos" })!!.itemView.performClick()
        idle()
        val seccion = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as PrototiposID
        return seccion.view!!.findViewById<RecyclerView>(R.id.recyclerPrototipos).also { medir(it) }
    }

    /**
     * Tower headers are plain TextViews; prototype rows carry lblNombrePrototipo, which is empty
     * on filler cells.
     */
    private fun textos(lista: RecyclerView) = (0 until lista.adapter!!.itemCount).map { i ->
        val v = lista.findViewHolderForAdapterPosition(i)!!.itemView
        (v as? TextView ?: v.findViewById(R.id.lblNombrePrototipo)).text.toString()
    }

    @Test fun prototiposPorTorre() {
        val lista = abrirPrototipos()
        // Anexo (enApp false, sin prototipos) también sale: PrototiposID no filtra clusters.
        assertEquals(listOf("Torre A", "A", "B", "Torre B", "B", "Anexo"), textos(lista))
        // Position 1 is prototype A, the first card under Torre A.
        assertTrue(lista.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.lblMetrajePrototipo).text.startsWith("Área Total"))
    }

    @Config(qualifiers = "large-land")
    @Test fun enTabletaDosColumnasConHuecos() {
        val lista = abrirPrototipos()
        // Encabezado y hueco ocupan una fila; B deja la fila incompleta y se rellena antes de Torre B.
        assertEquals(listOf("Torre A", "", "A", "B", "Torre B", "", "B", "", "Anexo", ""), textos(lista))
    }

    private fun abrirCompartir(): CompartirPrototipo {
        val lista = abrirPrototipos()
        // On the phone layout, position 2 is prototype B under Torre A.
        lista.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CompartirPrototipo::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CompartirPrototipo::class.java, intent).setup().get().also { idle() }
    }

    @Test fun tocarUnPrototipoLoMuestra() {
        val compartir = abrirCompartir()
        assertEquals("B", compartir.findViewById<TextView>(R.id.lblNombreProto).text.toString())
        assertEquals(listOf("Planta baja", "Planta alta"), compartir.sortedList.map { it.titulo })
        assertEquals(View.VISIBLE, compartir.findViewById<View>(R.id.recyclerImagenesProto).visibility)
        assertEquals(View.GONE, compartir.findViewById<View>(R.id.imgProt).visibility)
        assertEquals(listOf("areaTotal", "terraza", "recamaras", "banios"), compartir.caracteristicasArray.map { it.icon })
        assertTrue(compartir.caracteristicasArray.any { it.texto.contains("3") && it.icon == "recamaras" })
        // The send button stays hidden because no customer data is saved in datosCte.
        assertEquals(View.GONE, compartir.btnEnviarA.visibility)
    }

    @Test fun compartirYEnviarElPdf() {
        // A temporary folder where the mail server leaves each message as a subfolder holding
        // mensaje.json and the attachments.
        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            // Points external storage at the public directory so the Downloads copy of the PDF can
            // be written and read back.
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
            // FileProvider guarda sus rutas por autoridad; cada prueba de Robolectric tiene otro almacenamiento.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            // Servicios.urlRoot is a shared static, so the finally block resets it to null for
            // later tests.
            Servicios.urlRoot = correo.url
            // Saving a customer's address and name is what makes btnEnviarA appear labelled with
            // that name.
            app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).edit().putString("correo", "ana@cliente.mx").putString("nombre", "Ana").commit()
            val compartir = abrirCompartir()
            compartir.findViewById<ImageView>(R.id.imgCompartirPrototipo).performClick()
            idle()
            val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Prototipo.pdf")
            // Reading the file as ISO-8859-1 maps every byte to one character, so binary streams
            // cannot break the text search. The negative lookahead counts page objects while
            // leaving out /Pages.
            assertEquals(2, Regex("/Type\\s*/Page(?![A-Za-z])").findAll(copia.readText(Charsets.ISO_8859_1)).count())
            val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("application/pdf", envio.type)
            assertEquals("mx.valrofen", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

            val enviar = compartir.findViewById<Button>(R.id.btnEnviarA)
            assertEquals("Enviar a Ana", enviar.text.toString())
            enviar.performClick()
            val fin = System.currentTimeMillis() + 10_000
            // Polls for up to 10 s, driving the looper, until some message folder contains
            // mensaje.json.
            while (outbox.listFiles()!!.none { File(it, "mensaje.json").exists() } && System.currentTimeMillis() < fin) { idle(); Thread.sleep(10) }
            // The e-mailed attachment must match the Downloads copy byte for byte; single fails if
            // more than one message arrived.
            assertEquals(copia.readText(Charsets.ISO_8859_1), File(outbox.listFiles()!!.single(), "Prototipo.pdf").readText(Charsets.ISO_8859_1))
        } finally {
            correo.stop()
            Servicios.urlRoot = null
        }
    }
}
