/*
 * Drives the Login activity under Robolectric against the sample accounts and documents that
 * SampleData.load() installs before each test. Each test types credentials or clicks views, then
 * reads what Login leaves behind: the started intent, shared preferences, dialogs and toasts.
 * Every click goes through clic, which drains the main looper so listeners and posted callbacks
 * finish before any assertion runs. The cases cover a direct sign-in, picking one of several
 * corporativos, profiles with no corporativos or no roles, guest entry, password recovery and a
 * rejected password.
 */
package login

import android.app.Activity
import android.content.Context
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.rm.rmswitch.RMSwitch
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prirefen.MenuHomeDesarrollosPhone
import standin.SampleData

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: Login

    @Before
    fun abrir() {
        SampleData.load()
        // setup() runs create, start, resume and visible, so the layout's views exist for
        // findViewById in every test.
        login = Robolectric.buildActivity(Login::class.java).setup().get()
    }

    private fun prefs(nombre: String) = login.getSharedPreferences(nombre, Context.MODE_PRIVATE)

    private fun clic(v: android.view.View) {
        v.performClick()
        // Without idling, work the click posts to the main looper would still be pending when the
        // test asserts.
        shadowOf(getMainLooper()).idle()
    }

    private fun entrar(correo: String, pwd: String) {
        login.findViewById<EditText>(R.id.txtCorreo).setText(correo)
        login.findViewById<EditText>(R.id.txtPassword).setText(pwd)
        clic(login.findViewById<Button>(R.id.btnLogin))
    }

    /**
     * Checks the whole hand-off to the home screen. The intent must target
     * MenuHomeDesarrollosPhone and carry the role as the "rol" extra. The same role must be saved
     * in the "rolesUser" preferences, and Login must be finishing.
     */
    private fun abreHomeCon(rol: String) {
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(MenuHomeDesarrollosPhone::class.java.name, intent.component!!.className)
        assertEquals(rol, intent.getStringExtra("rol"))
        assertEquals(rol, prefs("rolesUser").getString("rol", ""))
        assertTrue(login.isFinishing)
    }

    @Test
    fun entrarAbreElHomeConElRolYRecuerdaSoloElCorreo() {
        // With the remember switch on, only the e-mail may persist. The assertions check that the
        // password key is never written, and that a fresh Login refills just the e-mail and
        // removes a password left from earlier.
        login.findViewById<RMSwitch>(R.id.swRecordar).isChecked = true
        entrar("lucia.mendoza@valrofen.example", "Jacaranda2024")
        abreHomeCon("4ZcUpTAsTwVXk28DkOfM")
        assertEquals("Lucía Mendoza", prefs("infoAsesor").getString("nombre", ""))
        assertFalse(prefs("cerdencialUser").contains("pwd"))
        prefs("cerdencialUser").edit().putString("pwd", "Jacaranda2024").commit() // as stored before
        val otro = Robolectric.buildActivity(Login::class.java).setup().get()
        assertEquals("lucia.mendoza@valrofen.example", otro.findViewById<EditText>(R.id.txtCorreo).text.toString())
        assertEquals("", otro.findViewById<EditText>(R.id.txtPassword).text.toString())
        assertFalse(prefs("cerdencialUser").contains("pwd"))
    }

    @Test
    fun elSelectorGuardaElCorporativoElegidoYCancelarQuitaLaCarga() {
        entrar("andres.salinas@valrofen.example", "Miradores2024")
        val selector = ShadowDialog.getLatestDialog()
        val lista = selector.findViewById<RecyclerView>(R.id.recyclerComparativos)
        val seleccionar = selector.findViewById<TextView>(R.id.btnSeleccionar)
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would return null.
        lista.measure(0, 0); lista.layout(0, 0, 800, 800)
        assertFalse(seleccionar.isEnabled)
        val adaptador = lista.adapter as AdapterCoroprativo
        val fila = adaptador.corporativos.indexOfFirst { it.nombre == "Altavista" }
        clic(lista.findViewHolderForAdapterPosition(fila)!!.itemView)
        assertEquals(listOf("Altavista"), adaptador.corporativos.filter { it.seleccionado }.map { it.nombre })
        clic(seleccionar)
        abreHomeCon("kR2mTq8ZbWc5LhN1vYx3")
        assertFalse(selector.isShowing)

        // Second round with a new Login for the same account: Cancel on the selector must close
        // the loading dialog and start nothing.
        login = Robolectric.buildActivity(Login::class.java).setup().get()
        entrar("andres.salinas@valrofen.example", "Miradores2024")
        clic(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnCancelar))
        assertFalse(login.loadingDialog!!.isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun perfilSinCorporativosOSinRolesLoAvisaYSeQuedaEnLogin() {
        // Overwriting the profile document with only a name leaves the sign-in with no
        // corporativos, which gives error_login. Adding one corporativo but still no roles gives
        // error_rol instead.
        val perfil = FirebaseFirestore.getInstance().collection("Usuarios").document("Qm7TzL2xVb9RkP4sWn1cHd8YjA3e")
        perfil.set(mapOf("nombre" to "Lucía"))
        entrar("lucia.mendoza@valrofen.example", "Jacaranda2024")
        assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast())
        perfil.set(mapOf("nombre" to "Lucía", "corporativos" to mapOf("Urbania" to true)))
        entrar("lucia.mendoza@valrofen.example", "Jacaranda2024")
        assertEquals(login.getString(R.string.error_rol), ShadowToast.getTextOfLatestToast())
        assertFalse(login.loadingDialog!!.isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun invitadoEntraAlHome() {
        // Guest entry skips the credentials but still passes every abreHomeCon check, and it also
        // flags the advisor as a guest.
        clic(login.findViewById<TextView>(R.id.lblInvitado))
        abreHomeCon("4ZcUpTAsTwVXk28DkOfM")
        assertTrue(prefs("infoAsesor").getBoolean("invitado", false))
    }

    @Test
    fun recuperarConYSinCorreo() {
        clic(login.findViewById<TextView>(R.id.lblRecuperar))
        val dialogo = ShadowDialog.getLatestDialog()
        val enviar = dialogo.findViewById<TextView>(R.id.alert_recuperar_btnRecuperar)
        // An empty field is rejected with error_sin_email. Because of this, passwordResetEmails
        // ends up holding only the address typed next.
        clic(enviar)
        assertEquals(login.getString(R.string.error_sin_email), ShadowToast.getTextOfLatestToast())
        dialogo.findViewById<EditText>(R.id.alert_recuperar_editCorreo).setText("lucia.mendoza@valrofen.example")
        clic(enviar)
        assertEquals(login.getString(R.string.recuperar_correo), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("lucia.mendoza@valrofen.example"), SampleData.passwordResetEmails)
        clic(dialogo.findViewById(R.id.alert_recuperar_imgClose))
        assertFalse(dialogo.isShowing)
    }

    @Test
    fun contraseniaIncorrectaMuestraElErrorYSeQuedaEnLogin() {
        entrar("lucia.mendoza@valrofen.example", "otra")
        // The wrong-password message uses a custom toast view, so its text is read from the
        // text_toast TextView rather than as plain toast text.
        val texto = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text_toast).text.toString()
        assertEquals(login.getString(R.string.error_email_password_incorrecto), texto)
        assertFalse(login.loadingDialog!!.isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
