/*
 * Exercises the Registro lead form through Robolectric on the sample data, reaching it the way the
 * program does. Each test signs in, builds LeadsListado with a user type and a CRM config, taps a
 * lead row or the new-lead button, and builds Registro from the intent that LeadsListado started.
 * Results are read back from the form's views, from a snapshot of the sample corporativo's Leads
 * collection, or from a local CRMServer. The main looper is idled after each step so queued
 * listeners and posted UI work have run before anything is asserted.
 */
package registro

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import elvovo.Desarrollos
import modelo.ConfigCRM
import modelo.Corporativo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.SampleData
import standin.crm.CRMServer
import utilerias.Utilerias

/** The lead form on the sample data (Urbania; lucia's lead of Mariana), opened from LeadsListado as the program does. */
@RunWith(RobolectricTestRunner::class)
class RegistroTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mariana = "mariana.ortega@correo.example"
    private val lucia = "lucia.mendoza@valrofen.example"
    /**
     * Set by abrir each time it builds a Registro, so after two calls it holds the second form's
     * controller. cerradoDejaDeEscucharSuRol uses it to drive the form through pause, stop and
     * destroy.
     */
    private lateinit var control: ActivityController<Registro>

    /**
     * Runs the tasks queued on the main looper, which is where the listeners and posted UI work
     * these tests wait on are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs before every test. It reloads the sample data, stores the corporativo and the role id
     * in the app through Utilerias, and sets Desarrollos.corporativo from the stored document.
     */
    @Before fun datos() {
        SampleData.load()
        Utilerias().guardarCorporativo("Urbania", app)
        Utilerias().guardarRol("4ZcUpTAsTwVXk28DkOfM", app)
        // Depends on the get() task already being complete at this point, because Task.result
        // throws while the task is still pending.
        Desarrollos.corporativo = FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania")
            .get().result!!.toObject(Corporativo::class.java)
    }

    /** Signs in, opens LeadsListado and from it Registro: the lead at [fila] of the list, or a new one. */
    private fun abrir(tipo: String, fila: Int? = null, crm: String? = null, correo: String = lucia, clave: String = "Jacaranda2024"): Registro {
        // The sign-in is not awaited. The idle() after LeadsListado is built runs whatever the
        // sign-in left queued on the main looper.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(correo, clave)
        // Without a crm argument the config carries a fixed authorize URI. The CRM test passes its
        // local server's URL here, so that Registro talks to that server.
        val config = ConfigCRM().apply { authorizeUri = crm ?: "https://crm.urbania.example/autorizar" }
        val listado = Robolectric.buildActivity(LeadsListado::class.java,
            Intent(app, LeadsListado::class.java).putExtra("tipoUsuario", tipo).putExtra("configCRM", config)).setup().get()
        idle()
        // With fila null the new-lead button is tapped. Otherwise the list first gets a 1080×1920
        // layout pass, because findViewHolderForAdapterPosition returns null for rows that have
        // not been laid out.
        if (fila == null) listado.findViewById<Button>(R.id.btnNuevoProspecto).performClick()
        else listado.findViewById<RecyclerView>(R.id.recyclerLeads).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
            .findViewHolderForAdapterPosition(fila)!!.itemView.performClick()
        // Robolectric does not launch the next activity on its own. The intent is taken from
        // LeadsListado's shadow, checked to target Registro, and then used to build Registro, so
        // the form receives exactly the extras the list passed.
        val intent = shadowOf(listado).nextStartedActivity
        assertEquals(Registro::class.java.name, intent.component!!.className)
        // The controller is stored in control before setup. The idle afterwards lets the form's
        // initial reads fill it before abrir returns.
        return Robolectric.buildActivity(Registro::class.java, intent).also { control = it }.setup().get().also { idle() }
    }

    private fun Registro.texto(id: Int) = findViewById<EditText>(id)
    /**
     * Each pair is a view id and the text to put in that field, applied in the given order.
     */
    private fun Registro.llenar(vararg campos: Pair<Int, String>) = campos.forEach { texto(it.first).setText(it.second) }
    /**
     * Positions count the spinner's placeholder first row, so 1 is the first real option. For
     * example, elegir(1, 2) picks the first medium and the second development, which
     * registraUnProspectoNuevo expects to be stored as Recomendación and Ceiba.
     */
    private fun Registro.elegir(medio: Int, desarrollo: Int) {
        findViewById<Spinner>(R.id.spinnerMedioContacto).setSelection(medio)
        findViewById<Spinner>(R.id.spinnerDesarrollo).setSelection(desarrollo)
        idle()
    }

    /**
     * Returns the Leads collection keyed by document id. It attaches a snapshot listener, idles so
     * the first snapshot arrives, and returns the map that the listener assigned.
     */
    private fun leads(): Map<String, Map<String, Any?>> {
        var docs = mapOf<String, Map<String, Any?>>()
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Leads")
            .addSnapshotListener(EventListener<QuerySnapshot> { s, _ -> docs = s!!.documents.associate { it.id to it.data!! } })
        idle()
        return docs
    }

    /**
     * Polls for up to 5 seconds, idling between 20 ms sleeps, for results that do not arrive
     * within a single idle. It returns quietly on timeout, so the caller's following assertion is
     * what reports the failure.
     */
    private fun esperar(condicion: () -> Boolean) {
        val limite = System.currentTimeMillis() + 5000
        while (!condicion() && System.currentTimeMillis() < limite) { Thread.sleep(20); idle() }
    }

    @Test fun abreSuProspectoDesdeElListado() {
        // Row 0 is the only sample lead. Both spinner adapters must begin with their placeholder
        // entry, followed by the corporativo's media and developments.
        val r = abrir("Asesor", fila = 0)
        assertEquals(mariana, r.texto(R.id.txtEmail).text.toString())
        assertEquals("Busca dos recámaras", r.texto(R.id.txtNotas).text.toString())
        assertEquals(listOf("Selecciona el medio de contacto", "Recomendación", "Redes sociales"),
            (r.findViewById<Spinner>(R.id.spinnerMedioContacto).adapter as AdapterMedioContacto).medios.map { it.nombre })
        assertEquals(listOf("Selecciona el desarrollo de interés", "Jacaranda", "Ceiba"),
            (r.findViewById<Spinner>(R.id.spinnerDesarrollo).adapter as AdapterDesarrollos).desarrollos.map { it.nombreCorto })
    }

    /**
     * The new document is found by email. It must store the signed-in user as vendedor, and the
     * names (not the positions) of the chosen spinner items. It must also have a fechaAlta, and
     * the form must close after saving.
     */
    @Test fun registraUnProspectoNuevo() {
        val r = abrir("Broker")
        r.llenar(R.id.txtEmail to "pablo@correo.example", R.id.txtNombre to "Pablo", R.id.txtApellidos to "Ibarra",
            R.id.txtTelefono to "5551112233", R.id.txtNotas to "Quiere jardín")
        r.elegir(1, 2)
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        idle()
        val nuevo = leads().values.single { it["email"] == "pablo@correo.example" }
        assertEquals(listOf("Pablo", "Ibarra", "5551112233", "Quiere jardín", lucia, "Recomendación", "Ceiba"),
            listOf("nombre", "apellidos", "telefono", "nota", "vendedor", "medioContacto", "desarrollo").map { nuevo[it] })
        assertTrue(nuevo["fechaAlta"] != null)
        assertTrue(r.isFinishing)
    }

    /**
     * Saving an edited existing lead must overwrite its own document id rather than add a second
     * one, so the collection still holds one lead.
     */
    @Test fun actualizaSuProspecto() {
        val r = abrir("Broker", fila = 0)
        r.llenar(R.id.txtNotas to "Ya visitó la muestra")
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        idle()
        val todos = leads()
        assertEquals(1, todos.size)
        assertEquals("Ya visitó la muestra", todos["pR4tLm8WcZ2nQv6HsJ1k"]!!["nota"])
        assertTrue(r.isFinishing)
    }

    /**
     * On the first tap, the empty apellidos field fails before the email is checked, so the
     * malformed email shows no error yet. The email error appears only once the other fields are
     * filled. Neither tap writes anything, so only the sample lead remains.
     */
    @Test fun validaLosCampos() {
        val r = abrir("Broker")
        r.llenar(R.id.txtEmail to "sin-arroba", R.id.txtNombre to "Pablo")
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        assertEquals("Este campo es necesario", r.texto(R.id.txtApellidos).error)
        assertNull(r.texto(R.id.txtEmail).error)
        r.llenar(R.id.txtApellidos to "Ibarra", R.id.txtTelefono to "5551112233")
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        assertEquals("El correo no es válido", r.texto(R.id.txtEmail).error)
        assertEquals(1, leads().size)
    }

    /**
     * The first tap has only an existing lead's email and fails validation. The second tap uses a
     * different email. The lead found on the first tap must keep its email, and the new email must
     * get exactly one document of its own.
     */
    @Test fun otroCorreoTrasUnaValidacionFallidaNoPisaElProspectoHallado() {
        val r = abrir("Broker")
        r.llenar(R.id.txtEmail to mariana)
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        r.llenar(R.id.txtEmail to "pablo@correo.example", R.id.txtNombre to "Pablo", R.id.txtApellidos to "Ibarra", R.id.txtTelefono to "5551112233")
        r.findViewById<Button>(R.id.btnRegistrar).performClick()
        idle()
        val todos = leads()
        assertEquals(mariana, todos["pR4tLm8WcZ2nQv6HsJ1k"]!!["email"])
        assertEquals(1, todos.values.count { it["email"] == "pablo@correo.example" })
    }

    /**
     * After the controller destroys the form, the role's desarrollos is replaced with a single
     * entry. desarrolloPermiso staying at 3 shows that the destroyed form no longer receives role
     * updates.
     */
    @Test fun cerradoDejaDeEscucharSuRol() {
        val r = abrir("Asesor", fila = 0)
        control.pause().stop().destroy()
        FirebaseFirestore.getInstance().collection("Corporativos").document("Urbania").collection("Roles").document("4ZcUpTAsTwVXk28DkOfM")
            .update(mapOf("desarrollos" to mapOf("jacaranda" to true)))
        idle()
        assertEquals(3, r.desarrolloPermiso.size)
    }

    /**
     * Signs in as a different user. The search icon fills the form from the lead found by email,
     * including spinner positions 2 and 1 for its medium and development. An unknown email shows a
     * toast instead.
     */
    @Test fun brokerBuscaPorCorreo() {
        val r = abrir("Broker", correo = "andres.salinas@valrofen.example", clave = "Miradores2024")
        r.llenar(R.id.txtEmail to mariana)
        r.findViewById<ImageView>(R.id.imgBuscar).performClick()
        idle()
        assertEquals("Mariana", r.texto(R.id.txtNombre).text.toString())
        assertEquals("5550405060", r.texto(R.id.txtCelular).text.toString())
        assertEquals(2, r.findViewById<Spinner>(R.id.spinnerMedioContacto).selectedItemPosition)
        assertEquals(1, r.findViewById<Spinner>(R.id.spinnerDesarrollo).selectedItemPosition)
        r.llenar(R.id.txtEmail to "nadie@correo.example")
        r.findViewById<ImageView>(R.id.imgBuscar).performClick()
        assertEquals("No se encontró ningún prospecto con ese correo", ShadowToast.getTextOfLatestToast())
    }

    /**
     * As Asesor, the new lead goes to the local CRM server: it must hold exactly one lead with the
     * chosen names, medium and development, and Firestore must still hold only the sample lead. A
     * second form then searches that email, and the celular and medium come back from the CRM.
     */
    @Test fun asesorRegistraYConsultaEnElCRM() {
        val crm = CRMServer().start()
        try {
            val r = abrir("Asesor", crm = crm.url + "services/oauth2/authorize")
            r.llenar(R.id.txtEmail to "pablo@correo.example", R.id.txtNombre to "Pablo", R.id.txtApellidos to "Ibarra",
                R.id.txtTelefono to "5551112233", R.id.txtCelular to "5554445566")
            r.elegir(2, 1)
            r.findViewById<Button>(R.id.btnRegistrar).performClick()
            esperar { r.isFinishing }
            assertTrue(r.isFinishing)
            val lead = crm.leads.values.single()
            assertEquals(listOf("Pablo", "Ibarra", "Redes sociales", "Jacaranda"),
                listOf("FirstName", "LastName", "LeadSource", "Desarrollo__c").map { lead[it].asString })
            assertEquals(1, leads().size)

            val otra = abrir("Asesor", crm = crm.url + "services/oauth2/authorize")
            otra.llenar(R.id.txtEmail to "pablo@correo.example")
            otra.findViewById<ImageView>(R.id.imgBuscar).performClick()
            esperar { otra.texto(R.id.txtNombre).text.isNotEmpty() }
            assertEquals("5554445566", otra.texto(R.id.txtCelular).text.toString())
            assertEquals(2, otra.findViewById<Spinner>(R.id.spinnerMedioContacto).selectedItemPosition)
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            crm.stop()
        }
    }
}
