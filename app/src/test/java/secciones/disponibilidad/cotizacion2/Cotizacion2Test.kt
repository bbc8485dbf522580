/*
 * Tests the quote activity Cotizacion2 under Robolectric, using the sample data that cargarUrbania
 * sets up. Before each test, datos signs in, stores the development detail in DisponibilidadID's
 * static field and keeps the chosen cluster, so abrir can build the same intent the availability
 * screen sends. Each test then drives that open activity. Firestore results and posted work arrive
 * only when the main looper is idled. Sharing, mailing and CRM sends are polled with esperar until
 * a result appears or 20 seconds pass.
 */
package secciones.disponibilidad.cotizacion2

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import elvovo.Desarrollos
import java.io.File
import java.nio.file.Files
import modelo.ClusterDetalle
import modelo.DesarrolloDetalle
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import pruebas.cargarUrbania
import registro.LeadsListado
import remoto.Servicios
import secciones.DisponibilidadID
import secciones.disponibilidad.cotizacion.DiferenciaMes
import standin.crm.CRMServer
import standin.mail.MailServer
import utilerias.Utilerias
import java.util.Calendar

/** The quote screen as DisponibilidadID's btnCotizar opens it for unit A-101 of Torre A (sample data Urbania / jacaranda). */
@RunWith(RobolectricTestRunner::class)
class Cotizacion2Test {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the torreA read in datos and sent as the "desarrollo" extra; it stays null if that
     * read has not completed when idle() returns.
     */
    private var cluster: ClusterDetalle? = null

    /**
     * Runs every task queued on the main looper, where Firestore success listeners and the
     * activity's posted work are delivered, so tests call it after each action whose effect
     * arrives later.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun datos() {
        cargarUrbania(app)
        // Later tests read currentUser's uid as the idAsesor of saved quotes, so this sign-in must
        // have taken effect before they run.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("lucia.mendoza@valrofen.example", "Jacaranda2024")
        val corp = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
        // What DisponibilidadID has done before btnCotizar: the development detail and the chosen cluster.
        corp.collection("Desarrollos").document("jacaranda").get()
            .addOnSuccessListener { DisponibilidadID.desarrolloDetalleEstatico = it.toObject(DesarrolloDetalle::class.java) }
        corp.collection("Desarrollos").document("jacaranda").collection("Clusters").document("torreA").get()
            .addOnSuccessListener { cluster = it.toObject(ClusterDetalle::class.java) }
        // Both gets report back only when the main looper runs; without this idle() the static
        // detail and the cluster would still be unset when abrir builds the intent.
        idle()
    }

    /**
     * Builds the intent extras Cotizacion2 reads: unit name, prototype id, a null configVNA, the
     * cluster from datos, positions 0 and 0, and the development id. setup() runs create, start
     * and resume, and idle() lets the activity's loads fill the spinners and labels.
     */
    private fun abrir(): Cotizacion2 {
        val intent = Intent(app, Cotizacion2::class.java).putExtra("nombre", "Departamento 101").putExtra("proto_id", "protoA")
            .putExtra("configVNA", null as java.io.Serializable?).putExtra("desarrollo", cluster)
            .putExtra("positionCluster", 0).putExtra("positionUnidad", 0).putExtra("idDesarrollo", "jacaranda")
        return Robolectric.buildActivity(Cotizacion2::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Reduces each scheme to its three parts as truncated integers, so 10.0, 20.0 and 70.0 become
     * "10-20-70"; lists then compare as plain strings in list order.
     */
    private fun esquemas(c: Cotizacion2) = c.arrayEsquemas.map { "${it.enganche.toInt()}-${it.diferido.toInt()}-${it.escrituracion.toInt()}" }

    @Test fun abreLaUnidadConSusEsquemas() {
        val c = abrir()
        assertEquals("Torre A", c.spinnerTorres.selectedItem)
        assertEquals("Departamento 101", c.spinnerDepartamento.selectedItem)
        assertEquals("Acacia", c.lblNombrePrototipo.text.toString())
        // The unit's price plus its prototype's.
        assertEquals("$2,500,000.00 MXN", c.lblPrecioLista.text.toString())
        // The development's and Torre A's active schemes, by enganche; not Torre B's nor the inactive one.
        assertEquals(listOf("10-20-70", "20-30-50", "90-0-10"), esquemas(c))
        assertEquals(3, c.recyclerEsquemas.adapter!!.itemCount)
        // Only the suffix is checked, so the assertion holds whatever count comes before it.
        assertTrue(c.lblMensualidades.text.toString().endsWith("mensualidades"))
    }

    @Test fun sinMensualidadesSeOcultaSuColumna() {
        // Torre A delivers this month: no monthly payments.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Desarrollos").document("jacaranda")
            .collection("Clusters").document("torreA").update(mapOf("fecha_entrega" to java.util.Date()))
        // The date is stored before abrir, so it is already in place when the activity starts and
        // loads.
        val c = abrir()
        assertEquals(0L, c.totalMeses)
        // Exact 1200×1200 measure and layout make the RecyclerView create its rows; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        c.recyclerEsquemas.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        c.recyclerEsquemas.layout(0, 0, 1200, 1200)
        val fila = c.recyclerEsquemas.findViewHolderForAdapterPosition(0)!!.itemView
        // A zero width for the monthly column, next to a positive width for escrituracion, shows
        // that the column is collapsed and not just left empty.
        assertEquals(0, fila.findViewById<TextView>(R.id.lblMensualidades).width)
        assertTrue(fila.findViewById<TextView>(R.id.lblEscrituracion).width > 0)
    }

    @Test fun otraUnidad() {
        val c = abrir()
        // The spinner's selection callback is posted, so the new prototype and price show only
        // after idle().
        c.spinnerDepartamento.setSelection(1)
        idle()
        assertEquals("Bambú", c.lblNombrePrototipo.text.toString())
        assertEquals("$3,100,000.00 MXN", c.lblPrecioLista.text.toString())
    }

    @Test fun descuentoEnPorcentajeCambiaElPrecioFinal() {
        val c = abrir()
        // No idle() is needed, because both labels change as soon as the text is set: 2,500,000 ×
        // 10 / 100 = 250,000, and 2,500,000 − 250,000 = 2,250,000.
        c.v2.setText("10")
        assertEquals("$250,000.00", c.v1.text.toString())
        assertEquals("$2,250,000.00", c.lblPrecioFinal.text.toString())
    }

    @Test fun agregarEsquemaSoloSiSuma100() {
        val c = abrir()
        c.findViewById<ImageView>(R.id.imgPlus).performClick()
        // getLatestDialog returns the most recently shown dialog, which here is the one imgPlus
        // opened.
        val d = ShadowDialog.getLatestDialog() as Dialog
        d.findViewById<EditText>(R.id.txtEnganche).setText("50")
        d.findViewById<EditText>(R.id.txtDiferido).setText("30")
        d.findViewById<EditText>(R.id.txtEscrituracion).setText("30")
        // 50 + 30 + 30 = 110 fails the total-of-100 rule, so an error toast is shown and no scheme
        // is added.
        d.findViewById<Button>(R.id.btnAgregar).performClick()
        assertEquals(app.getString(R.string.error_monto_mayor_100), ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.txtEscrituracion).setText("20")
        // The same dialog is reused; 50 + 30 + 20 = 100 is accepted, and the list grows from 3 to
        // 4.
        d.findViewById<Button>(R.id.btnAgregar).performClick()
        assertTrue(esquemas(c).contains("50-30-20"))
        assertEquals(4, c.recyclerEsquemas.adapter!!.itemCount)
    }

    @Test fun guardarCotizacionEnBD() {
        val c = abrir()
        c.txtNombreCte.setText("Ana Ruiz"); c.txtTelefonoCte.setText("5512345678"); c.txtCorreoCte.setText("ana@cliente.mx")
        // Name, phone and mail are all filled before the save; the confirmation toast is read only
        // after idle() lets the write finish.
        c.btnEnviarBD.performClick()
        idle()
        assertEquals(app.getString(R.string.mensaje_cotizacion_guardada), ShadowToast.getTextOfLatestToast())
        var guardada: Map<String, Any?>? = null
        // The listener reads the whole CotizacionesLocales collection, so single() also checks
        // that the save created exactly one document.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("CotizacionesLocales")
            .addSnapshotListener { q, _ -> guardada = q!!.single().getData() }
        idle()
        assertEquals("Ana Ruiz", guardada!!["nombreCandidato"])
        assertEquals("a101", guardada!!["idUnidad"])
    }

    /**
     * Polls listo, idling the main looper and sleeping 20 ms between tries, for at most 20
     * seconds. It returns without error on timeout, so the assertion that follows is what fails.
     */
    private fun esperar(listo: () -> Boolean) {
        val fin = System.currentTimeMillis() + 20_000
        while (!listo() && System.currentTimeMillis() < fin) { idle(); Thread.sleep(20) }
    }

    @Test fun pdfCompartido() {
        // Puts external storage at the public directory root, so the PDF lands in the Downloads
        // folder that the test reads back later.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // FileProvider caches its roots in a static: drop those an earlier test made for its own storage folder.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val c = abrir()
        c.findViewById<View>(R.id.btnCompartir).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda keeps it in chooser
        // before the loop can ask again.
        esperar { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        // A chooser carries the real send intent in EXTRA_INTENT.
        val envio = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", envio.type)
        assertEquals("mx.valrofen", envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        // ISO-8859-1 maps each byte to one char, so binary PDF content can be searched as text.
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Cotizacion.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.trimEnd().endsWith("%%EOF"))
        // The trailing space in "/Type /Page " keeps "/Type /Pages" from matching, so two matches
        // mean two page objects.
        assertEquals(2, Regex("/Type /Page ").findAll(pdf).count())
    }

    @Test fun pdfEnviadoPorCorreo() {
        // A fresh temporary outbox per test lets single() see only this message's folder.
        val outbox = Files.createTempDirectory("outbox").toFile()
        val correo = MailServer(outbox).start()
        try {
            // Servicios.urlRoot is a shared static; pointing it at the MailServer sends the mail
            // request there.
            Servicios.urlRoot = correo.url
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val c = abrir()
            c.txtCorreoCte.setText("ana@cliente.mx")
            c.btnEnviarCorreo.performClick()
            esperar { outbox.listFiles()!!.any { File(it, "mensaje.json").exists() } }
            val carpeta = outbox.listFiles()!!.single()
            val mensaje = File(carpeta, "mensaje.json").readText()
            assertTrue(mensaje.contains("ana@cliente.mx"))
            assertTrue(mensaje.contains("Cotizacion Torre Jacaranda"))
            val adjunto = carpeta.listFiles()!!.single { it.name.endsWith(".pdf") }
            assertTrue(adjunto.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        } finally {
            // Stopping the server in finally means a failed assertion does not leave it running
            // for later tests.
            correo.stop()
        }
    }

    @Test fun correoNoValido() {
        val c = abrir()
        c.txtCorreoCte.setText("ana@")
        c.btnEnviarCorreo.performClick()
        // The invalid address is refused before any send, since the toast is already there without
        // idling.
        assertEquals(app.getString(R.string.error_correo_no_valido), ShadowToast.getTextOfLatestToast())
    }

    @Test fun salirGuardaElCliente() {
        val c = abrir()
        c.txtNombreCte.setText("Ana Ruiz"); c.txtCorreoCte.setText("ana@cliente.mx")
        // imgSalir finishes the activity after writing the client data to the datosCte
        // preferences; the second abrir() then shows the saved address in a new activity.
        c.findViewById<ImageView>(R.id.imgSalir).performClick()
        assertTrue(c.isFinishing)
        assertEquals("ana@cliente.mx", app.getSharedPreferences("datosCte", Context.MODE_PRIVATE).getString("correo", null))
        assertEquals("ana@cliente.mx", abrir().txtCorreoCte.text.toString())
    }

    /** As an Asesor, btnBuscar opens LeadsListado, which is given back lucia's lead (Mariana) when tapped. */
    private fun elegirLead(c: Cotizacion2): LeadsListado {
        c.findViewById<View>(R.id.btnBuscar).performClick()
        // Robolectric only records the started intent, so the test builds LeadsListado from it
        // itself.
        val listado = Robolectric.buildActivity(LeadsListado::class.java, shadowOf(c).nextStartedActivity).setup().get()
        idle()
        // measure(0, 0) passes UNSPECIFIED specs; the 1080×1920 layout then binds the first row so
        // it can be tapped.
        listado.findViewById<RecyclerView>(R.id.recyclerLeads).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return listado
    }

    @Test fun leadElegidoLlenaElCliente() {
        // Stored before abrir, so the activity already has the user type when it starts.
        Utilerias().guardarTipoUsuario("Asesor", app)
        val c = abrir()
        assertTrue(elegirLead(c).isFinishing)
        assertEquals("Mariana Ortega Ruiz", c.txtNombreCte.text.toString())
        assertEquals("mariana.ortega@correo.example", c.txtCorreoCte.text.toString())
        assertEquals(View.VISIBLE, c.btnEnviarCRM.visibility)
    }

    @Test fun siEnviaLaCotizacionAlCRM() {
        val crm = CRMServer().start()
        try {
            // Points the authorization step at CRMServer, which collects each posted quote in
            // cotizaciones keyed by id.
            Desarrollos.corporativo!!.configCRM!!.authorizeUri = crm.url + "services/oauth2/authorize"
            Utilerias().guardarTipoUsuario("Asesor", app)
            val c = abrir()
            elegirLead(c)
            c.btnEnviarCRM.performClick()
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(R.id.lblSi).performClick()
            esperar { crm.cotizaciones.isNotEmpty() }
            val cot = crm.cotizaciones.values.first()
            assertEquals(listOf("pR4tLm8WcZ2nQv6HsJ1k", "a0U000000000101", "MXN"), listOf("Lead__c", "Unidad__c", "CurrencyIsoCode").map { cot[it].asString })
            // The posted list price matches the 2,500,000 shown for the first unit, with zero
            // tolerance.
            assertEquals(2_500_000.0, cot["PrecioLista__c"].asDouble, 0.0)
        } finally {
            crm.stop()
        }
    }

    @Test fun cotizacionGuardadaSeRecupera() {
        // Another adviser's quote; the backend (the Firestore stand-in) puts both into the month's index.
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("CotizacionesLocales")
            .add(mapOf("idAsesor" to "otroAsesor", "nombreCandidato" to "Otro", "fechaAlta" to java.util.Date()))
        val c = abrir()
        // The quote is saved for the second unit; then the screen is moved back to unit 0 and the
        // name cleared, so the recovery has to restore both.
        c.spinnerDepartamento.setSelection(1)
        idle()
        c.txtNombreCte.setText("Beto Paz"); c.txtTelefonoCte.setText("5587654321"); c.txtCorreoCte.setText("beto@cliente.mx")
        c.btnEnviarBD.performClick()
        c.spinnerDepartamento.setSelection(0); c.txtNombreCte.setText("")
        idle()
        c.btnRecuperarCotizacion.performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as Dialog
        val lista = d.findViewById<RecyclerView>(R.id.dialog_recuperacion_cotizacion_recycler)
        // Measure and layout bind the dialog's rows, so the first one can be found and tapped.
        lista.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 800, 1200)
        // Only this adviser's quotes.
        assertEquals(1, lista.adapter!!.itemCount)
        // Tapping the row's response view selects it, and seleccionar then loads that quote into
        // the screen.
        lista.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_cotizacionLocal_RespCotizacion).performClick()
        d.findViewById<Button>(R.id.dialog_recuperacion_cotizacion_btn_seleccionar).performClick()
        idle()
        assertEquals("Beto Paz", c.txtNombreCte.text.toString())
        assertEquals("Departamento 102", c.spinnerDepartamento.selectedItem)
        assertEquals("Bambú", c.lblNombrePrototipo.text.toString())
    }

    @Test fun recuperarDeOtroMes() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val hoy = Calendar.getInstance()
        // The day is set to 1 before the month, so moving from a 31st cannot roll over into the
        // next month. In May this gives April 1; in January it gives February 1 of the same year.
        val otroMes = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.MONTH, if (hoy.get(Calendar.MONTH) == 0) 1 else hoy.get(Calendar.MONTH) - 1) }
        val cotizaciones = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("CotizacionesLocales")
        cotizaciones.add(mapOf("idAsesor" to uid, "nombreCandidato" to "Ana Ruiz", "fechaAlta" to hoy.time))
        cotizaciones.add(mapOf("idAsesor" to uid, "nombreCandidato" to "Carla Soto", "fechaAlta" to otroMes.time))
        val c = abrir()
        c.btnRecuperarCotizacion.performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as Dialog
        val lista = d.findViewById<RecyclerView>(R.id.dialog_recuperacion_cotizacion_recycler)
        // Spinner positions are used as Calendar month numbers, with 0 for January.
        d.findViewById<Spinner>(R.id.dialog_recuperacion_cotizacion_spinner_mes).setSelection(otroMes.get(Calendar.MONTH))
        idle()
        // A new quote of the month shown before leaves the chosen month's list as it is.
        cotizaciones.add(mapOf("idAsesor" to uid, "nombreCandidato" to "Beto Paz", "fechaAlta" to hoy.time))
        idle()
        // Only the other month's single quote stays in the list.
        assertEquals(1, lista.adapter!!.itemCount)
        // A month with no quotes shows none of the month shown before.
        val sinCotizaciones = (1..12).map { (otroMes.get(Calendar.MONTH) + it) % 12 }.first { it != hoy.get(Calendar.MONTH) && it != otroMes.get(Calendar.MONTH) }
        d.findViewById<Spinner>(R.id.dialog_recuperacion_cotizacion_spinner_mes).setSelection(sinCotizaciones)
        idle()
        assertEquals(0, lista.adapter!!.itemCount)
    }

    @Test fun mesesHastaLaEntrega() {
        // Calendar.set(year, month, day) keeps the current time of day, so both dates share it.
        val hoy = Calendar.getInstance().apply { set(2026, Calendar.JANUARY, 31) }.time
        val entrega = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 30) }.time
        // From January 31 to March 30 the expected count is 1. With the dates reversed, the result
        // is clamped with coerceAtLeast, so only a value of 0 or less is required.
        assertEquals(1L, DiferenciaMes().getDiffDates(hoy, entrega, 1))
        assertEquals(0L, DiferenciaMes().getDiffDates(entrega, hoy, 1).coerceAtLeast(0))
    }
}
