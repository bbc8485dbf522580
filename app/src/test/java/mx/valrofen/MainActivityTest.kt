/*
 * Starts MainActivity, the splash screen, under different saved states and checks which screen it
 * launches. It launches Login when there is no user, when the account no longer exists or when the
 * guest flag is set. With a signed-in user and a saved role, it launches MenuHomeDesarrollosPhone
 * on a phone and Desarrollos on a large screen.
 */
package mx.valrofen

import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import com.google.firebase.auth.FirebaseAuth
import elvovo.Desarrollos
import login.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prirefen.MenuHomeDesarrollosPhone
import standin.SampleData
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val correo = "lucia.mendoza@valrofen.example"

    @Before
    fun sembrar() = SampleData.load()

    private fun prefs(nombre: String) = RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE)

    /**
     * Signs the sample user in and saves the role where the splash reads it, to be passed on as
     * the "rol" extra.
     */
    private fun conUsuario(rol: String) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(correo, "Jacaranda2024")
        prefs("rolesUser").edit().putString("rol", rol).commit()
    }

    private fun arrancar(): Intent? {
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing starts at once; the next screen appears only after the main looper advances 5000
        // ms.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun sinUsuarioAbreLoginTrasElSplash() {
        assertEquals(Login::class.java.name, arrancar()!!.component!!.className)
    }

    @Test
    fun invitadoAbreLoginAlInstante() {
        // The guest flag skips the delay: Login is already started right after setup, with no
        // looper advance.
        prefs("infoAsesor").edit().putBoolean("invitado", true).commit()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun usuarioEnTelefonoAbreMenuHomeConSuRol() {
        conUsuario("4ZcUpTAsTwVXk28DkOfM")
        val intent = arrancar()!!
        assertEquals(MenuHomeDesarrollosPhone::class.java.name, intent.component!!.className)
        assertEquals("4ZcUpTAsTwVXk28DkOfM", intent.getStringExtra("rol"))
    }

    @Test
    @Config(qualifiers = "large")
    fun usuarioEnTabletaAbreDesarrollos() {
        conUsuario("4ZcUpTAsTwVXk28DkOfM")
        assertEquals(Desarrollos::class.java.name, arrancar()!!.component!!.className)
    }

    @Test
    fun reloadFallidoAbreLogin() {
        conUsuario("4ZcUpTAsTwVXk28DkOfM")
        // Removing the account from the sample data makes the session check fail, so the splash
        // falls back to Login.
        SampleData.accounts.removeIf { it.email == correo }
        assertEquals(Login::class.java.name, arrancar()!!.component!!.className)
    }
}
