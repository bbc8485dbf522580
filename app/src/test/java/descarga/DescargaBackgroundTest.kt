/*
 * Robolectric tests of the DescargaBackground service and of the corporativo's icon-package
 * download. Each test loads the sample data, signs in a sample user, stores the corporativo and
 * grants storage permission, then starts the service with a JSON array of development ids.
 * ShadowStatFs fakes the free space on the app's data directory, which decides whether the
 * downloads run or stay pending. Results are read back from Realm's MediaBD rows, the
 * desarrollosDescargados and desarrollosNoDescargados preferences, the broadcasts sent and whether
 * the service stopped itself.
 */
package descarga

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import elvovo.Desarrollos
import io.realm.Realm
import modelo.ImagenRef
import modelo.InfoDpto
import modelo.MediaBD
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import standin.SampleData
import utilerias.DescargaMenu
import utilerias.Utilerias
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "large-land")
class DescargaBackgroundTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun seed() {
        SampleData.load()
        FirebaseAuth.getInstance().signInWithEmailAndPassword("andres.salinas@valrofen.example", "Miradores2024")
        // The service and the home both read the corporativo from preferences, so it is stored
        // before either starts.
        Utilerias().guardarCorporativo("Urbania", app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Free space (blocks of 4 KiB) where the service writes. */
    private fun espacio(bloques: Int) = ShadowStatFs.registerStats(app.dataDir, 1_000_000, bloques, bloques)

    /** As the homes start it: extra json with the chosen ids. */
    private fun descargar(vararg ids: String): DescargaBackground {
        // joinToString builds the JSON array the service parses. For example, ids "a" and "b" give
        // ["a","b"].
        val intent = Intent(app, DescargaBackground::class.java).putExtra("json", ids.joinToString(",", "[", "]") { "\"$it\"" })
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with start id 1.
        // The idle lets the queued downloads and broadcasts finish before the service is returned.
        val servicio = Robolectric.buildService(DescargaBackground::class.java, intent).create().startCommand(0, 1).get()
        idle()
        return servicio
    }

    /**
     * The JSON list of development ids stored under key desarrollos in the named preferences file,
     * or null if it was never written.
     */
    private fun lista(prefs: String) = app.getSharedPreferences(prefs, 0).getString("desarrollos", null)
    private fun abrirHome() = Robolectric.buildActivity(Desarrollos::class.java, Intent(app, Desarrollos::class.java).putExtra("rol", "4ZcUpTAsTwVXk28DkOfM")).setup().get().also { idle() }

    @Test
    fun descargaDosDesarrollos() {
        espacio(100_000)
        // Both ids start as pending. After a full download that list becomes the empty array [].
        app.getSharedPreferences("desarrollosNoDescargados", 0).edit().putString("desarrollos", "[\"jacaranda\",\"ceiba\"]").commit()
        val servicio = descargar("jacaranda", "ceiba")

        val filas = Realm.getDefaultInstance().where(MediaBD::class.java).findAll()
        assertEquals(setOf("jacaranda", "ceiba"), filas.map { it.idDesarrollo }.toSet())
        assertTrue(filas.all { File(it.path).isFile })
        // consultaBD finds a downloaded cover by its idMedia, the same lookup the screens use
        // before falling back to a download.
        assertEquals("portadaCeiba", Utilerias().consultaBD(ImagenRef().apply { idMedia = "portadaCeiba" })!!.id)
        assertEquals(listOf("jacaranda", "ceiba"), Utilerias().cargarDesarrollosGuardados(app))
        assertEquals("[]", lista("desarrollosNoDescargados"))

        val avisos = shadowOf(app).broadcastIntents
        // Progress values are read in the order they were sent. They must end at 100 and never
        // decrease, and the very last broadcast is ACTION_FIN.
        val progreso = avisos.filter { it.action == DescargaBackground.ACTION_PROGRESO }.map { it.getIntExtra("progreso", -1) }
        assertEquals(100, progreso.last())
        assertEquals(progreso.sorted(), progreso)
        assertEquals(DescargaBackground.ACTION_FIN, avisos.last().action)
        assertTrue(shadowOf(servicio).isStoppedBySelf)
    }

    @Test
    fun sinEspacioQuedanPendientesYLaHomeAvisa() {
        // 1_000 free blocks, about 4 MB, is too little. Nothing is downloaded, both ids stay
        // pending, nothing is marked as downloaded, and the home already open shows the
        // memory-limit dialog.
        espacio(1_000)
        abrirHome()
        val servicio = descargar("jacaranda", "ceiba")

        assertEquals("[\"jacaranda\",\"ceiba\"]", lista("desarrollosNoDescargados"))
        assertNull(lista("desarrollosDescargados"))
        assertTrue(shadowOf(servicio).isStoppedBySelf)
        val dialogo = ShadowDialog.getLatestDialog()
        assertTrue(dialogo.isShowing && dialogo.findViewById<TextView>(R.id.btnAceptarMemoria) != null)

        // A home opened afterwards finds the pending list and shows a different dialog, the one
        // with btnAplicaciones.
        abrirHome()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnAplicaciones) != null)
    }

    @Test
    fun paqueteDeIconosDelCorporativo() {
        abrirHome() // calls DescargaMenu().descargaAssets(assets.paquete.idMedia, applicationContext)
        val paquete = Desarrollos.corporativo!!.assets!!.paquete!!.idMedia

        // The flag stored after the package download equals the package's idMedia.
        // agregarIconosPrototipo then uses that flag to look up icon files.
        val bandera = DescargaMenu().obtenerAssetsBandera(app)
        assertEquals(paquete, bandera)
        // recamaras has an icon and a color in the package, but cocina has none, so its fileIcon
        // stays null.
        val iconos = DescargaMenu().agregarIconosPrototipo(listOf(InfoDpto("recamaras", "3"), InfoDpto("cocina", "1")), app, bandera)
        assertTrue(iconos[0].fileIcon!!.isFile)
        assertEquals("#C0392B", iconos[0].colorIcon)
        assertNull(iconos[1].fileIcon)
    }
}
