/*
 * Tests ComparadorID, the unit comparator of the sample development, opened from CajonActivity's
 * menu after setup turns its menu entry on. Saved units live in the DepartamentosComparar
 * preferences as a JSON array of DptoComparar under arrayIdDptos. abrir seeds that array, and
 * guardadas reads it back to check what the fragment wrote. With units saved, the fragment's list
 * ends with an Agregar entry and the add card is hidden. Other tests cover the search dialog,
 * removing and clearing, the PDF share and mail send, and leaving the section mid-read or via
 * multiple selection.
 */
package secciones

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import elvovo.Desarrollos
import java.io.File
import java.nio.file.Files
import menu_principal.AdapterMenu
import modelo.DptoComparar
import modelo.UnidadDetalle
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import pruebas.cargarUrbania
import pruebas.tocarSeccion
import remoto.Servicios
import standin.mail.MailServer

/** Comparador de unidades de Torre Jacaranda (datos de ejemplo): guardadas, agregar, quitar, limpiar, PDF. */
@RunWith(RobolectricTestRunner::class)
class ComparadorIDTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the application for the preferences again rather than holding on
     * to one instance.
     */
    private val prefs get() = app.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        // With iconos set, the icon package is downloaded as well as loading the corporativo.
        cargarUrbania(app, iconos = true)
        val db = FirebaseFirestore.getInstance()
        // La sección viene inactiva en los datos de ejemplo: se activa en el menú del desarrollo.
        val ref = db.collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
        // Copies the menu map, replaces the comparador entry with one that has activo true, and
        // writes the whole menu back. The idle lets both the read and the update finish before a
        // test opens the section.
        ref.get().addOnSuccessListener {
            @Suppress("UNCHECKED_CAST") val menu = (it.data!!["menu"] as Map<String, Map<String, Any?>>).toMutableMap()
            menu["comparador"] = menu["comparador"]!! + ("activo" to true)
            ref.update(mapOf("menu" to menu))
        }
        idle()
    }

    /**
     * Gives the list an exact 900×1200 layout, so that findViewHolderForAdapterPosition finds
     * holders for its rows.
     */
    private fun medir(lista: RecyclerView) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 900, 1200)
    }

    private fun abrir(vararg guardadas: String): ComparadorID {
        // Seeds only ids. The fragment fills in names and prototypes itself, as
        // unidadesGuardadasSeCargan checks.
        if (guardadas.isNotEmpty()) prefs.edit().putString("arrayIdDptos", Gson().toJson(guardadas.map { DptoComparar().apply { id = it } })).commit()
        val intent = Intent(app, CajonActivity::class.java).putExtra("idDesarrollo", "jacaranda")
        val cajon = Robolectric.buildActivity(CajonActivity::class.java, intent).setup().get().also { idle() }
        val menu = cajon.findViewById<RecyclerView>(R.id.listaCajon)
        medir(menu)
        // Finds the comparator's row by its titulo instead of by storyboardID as tocarSeccion
        // does.
        menu.findViewHolderForAdapterPosition((menu.adapter as AdapterMenu).items.indexOfFirst { it.titulo == "Comparador" })!!.itemView.performClick()
        idle()
        return cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) as ComparadorID
    }

    /**
     * Returns null when the key is absent, which is what clearing the comparator is expected to
     * leave.
     */
    private fun guardadas() = prefs.getString("arrayIdDptos", null)?.let { Gson().fromJson(it, Array<DptoComparar>::class.java).map { d -> d.id } }

    private fun filas(lista: RecyclerView): List<String> {
        medir(lista)
        // Reads each row's item view as a TextView, which fits the search dialog's single-text
        // rows.
        return (0 until lista.adapter!!.itemCount).map { (lista.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
    }

    @Test fun unidadesGuardadasSeCargan() {
        val comparador = abrir("a101")
        assertEquals(listOf("a101", "Agregar"), comparador.arrayListDptosComparar.map { it.id })
        assertEquals("A", comparador.arrayListDptosComparar[0].nombreProto)
        assertEquals(View.GONE, comparador.cardViewAddDepa.visibility)
        medir(comparador.recyclerComparador)
        val fila = comparador.recyclerComparador.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Departamento 101", fila.findViewById<TextView>(R.id.lblNombreDpto).text.toString())
        assertEquals("Acacia", fila.findViewById<TextView>(R.id.lblProtoDpto).text.toString())
    }

    /**
     * The dialog lists towers first. Tapping Torre A lists its units, and tapping the second unit
     * adds it, saves it, and closes the dialog.
     */
    @Test fun agregarDesdeElBuscador() {
        val comparador = abrir()
        comparador.cardViewAddDepa.performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        val lista = dialogo.findViewById<RecyclerView>(R.id.recyclerBuscar)
        assertEquals(listOf("Torre A", "Torre B"), filas(lista))
        lista.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(listOf("Departamento 101", "Departamento 102"), filas(lista))
        lista.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("a102", "Agregar"), comparador.arrayListDptosComparar.map { it.id })
        assertEquals("B", comparador.arrayListDptosComparar[0].nombreProto)
        assertEquals(listOf("a102"), guardadas())
        assertFalse(dialogo.isShowing)
    }

    /**
     * Removing the first row keeps the rest and saves the shorter list. Limpiar empties the list,
     * including Agregar, shows the add card and removes the saved key.
     */
    @Test fun eliminarYLimpiar() {
        val comparador = abrir("a101", "a102")
        assertEquals(listOf("a101", "a102", "Agregar"), comparador.arrayListDptosComparar.map { it.id })
        medir(comparador.recyclerComparador)
        comparador.recyclerComparador.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnEliminarDpto).performClick()
        assertEquals(listOf("a102", "Agregar"), comparador.arrayListDptosComparar.map { it.id })
        assertEquals(listOf("a102"), guardadas())
        comparador.view!!.findViewById<Button>(R.id.btnLimpiar).performClick()
        assertEquals(0, comparador.arrayListDptosComparar.size)
        assertEquals(View.VISIBLE, comparador.cardViewAddDepa.visibility)
        assertEquals(null, guardadas())
    }

    @Test fun compartirYEnviarElPdf() {
        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
            // FileProvider guarda sus rutas por autoridad; cada prueba de Robolectric tiene otro almacenamiento.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            Servicios.urlRoot = correo.url
            app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).edit().putString("correo", "ana@cliente.mx").putString("nombre", "Ana").commit()
            val vista = abrir("a101", "a102").view!!
            vista.findViewById<Button>(R.id.btnCompartir).performClick()
            idle()
            val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Comparador.pdf")
            // Reads the PDF as ISO-8859-1 so every byte maps to one character, then counts page
            // objects. The lookahead stops /Pages from matching, and two units must fit on one
            // page.
            assertEquals(1, Regex("/Type\\s*/Page(?![A-Za-z])").findAll(copia.readText(Charsets.ISO_8859_1)).count())
            val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("mx.valrofen", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

            val enviar = vista.findViewById<Button>(R.id.btnEnviarA)
            assertEquals("Enviar a Ana", enviar.text.toString())
            enviar.performClick()
            val fin = System.currentTimeMillis() + 10_000
            while (outbox.listFiles()!!.none { File(it, "mensaje.json").exists() } && System.currentTimeMillis() < fin) { idle(); Thread.sleep(10) }
            // The mailed attachment must match the shared copy exactly.
            assertEquals(copia.readText(Charsets.ISO_8859_1), File(outbox.listFiles()!!.single(), "Comparador.pdf").readText(Charsets.ISO_8859_1))
        } finally {
            correo.stop()
            // Reset so that later tests do not send to the server stopped above.
            Servicios.urlRoot = null
        }
    }

    @Test fun salirAntesDeQueTermineLaLectura() {
        val comparador = abrir()
        val cajon = comparador.activity as CajonActivity
        // Starts a prototype read, then switches to ProyectoID before idling. The read therefore
        // completes after the fragment has been replaced, and ProyectoID must still be the section
        // shown.
        comparador.obtenerPrototipo(UnidadDetalle().apply { id = "a101"; idPrototipo = "protoA" })
        tocarSeccion(cajon, "ProyectoID")
        cajon.supportFragmentManager.executePendingTransactions()
        idle()
        assertTrue(cajon.supportFragmentManager.findFragmentById(R.id.frameLayout) is ProyectoID)
    }

    /**
     * Opens the multiple-selection screen, returns to the comparator, and opens it again, checking
     * the fragment type in the frame after each step.
     */
    @Test fun seleccionMultipleIdaYVuelta() {
        val comparador = abrir()
        val cajon = comparador.activity as CajonActivity
        fun seccion() = cajon.supportFragmentManager.findFragmentById(R.id.frameLayout)!!
        comparador.view!!.findViewById<View>(R.id.btnMultipleSeleccion).performClick()
        idle()
        seccion().view!!.findViewById<View>(R.id.btnRegresarComparador).performClick()
        idle()
        (seccion() as ComparadorID).view!!.findViewById<View>(R.id.btnMultipleSeleccion).performClick()
        idle()
        val disponibilidad = seccion() as DisponibilidadID
        // EventBus's default instance outlives the test, so the DisponibilidadID left on screen is
        // unregistered from it.
        EventBus.getDefault().unregister(disponibilidad)
    }
}
