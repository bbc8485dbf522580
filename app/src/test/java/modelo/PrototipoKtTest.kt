/*
 * Checks the text that caracteristicasFull and metrajesFull build from positional nullable
 * arguments. Each is called once without a Context, where fixed Spanish labels are used, and once
 * with the application Context, where labels come from resources and the saved unit setting
 * applies.
 */
package modelo

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrototipoKtTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun caracteristicasSinContextoUsaTextosEnEspanolYOmiteLoVacio() {
        // A count of 1 gives the singular label. Zero or null counts and false flags add no line,
        // so an all-empty call returns an empty string.
        assertEquals("·1 Recámara\n", caracteristicasFull(null, null, null, 1, null, null, null, null, null, null, null, null))
        assertEquals("·3 Recámaras\n· Cocina \n· Estancia/Comedor \n",
            caracteristicasFull(null, 0, null, 3, false, 2, null, false, null, true, true, true))
        // The second and third arguments combine into one line: 2 and 1 give "2 1/2 Baños".
        assertEquals("· 2 1/2 Baños\n", caracteristicasFull(null, 2, 1, null, null, null, null, null, null, null, null, null))
        assertEquals("", caracteristicasFull(null, null, 0, 0, false, 1, false, false, false, true, false, false))
    }

    @Test
    fun caracteristicasConContextoTomaLasEtiquetasDeRecursos() {
        assertEquals("·2 Recámaras\n· Estancia/Comedor \n· Walk-in closet \n· Área de lavado \n",
            caracteristicasFull(context, null, null, 2, true, null, null, null, true, null, null, true))
        assertEquals("· 1 1/2 Baños\n", caracteristicasFull(context, 1, 1, null, null, null, null, null, null, null, null, null))
    }

    @Test
    fun cuartoDeServicioConContextoLlevaSuEtiqueta() {
        assertEquals("· Área de lavado \n· Cuarto de servicio \n",
            caracteristicasFull(context, null, null, null, true, null, true, null, null, null, null, null))
    }

    @Test
    fun metrajesEnMetrosSinContextoOConLaMedidaPorDefecto() {
        val esperado = "Área Total 100 m²\n Área Interior 45 m²\n "
        // 45.9 prints as 45, so areas are cut to whole numbers, and a 0.0 fourth argument adds no
        // line. With a Context and no saved setting, the output is the same metric text.
        assertEquals(esperado, metrajesFull(null, 45.9, 100.0, 0.0, null, null, null, null, null, null))
        assertEquals(esperado, metrajesFull(context, 45.9, 100.0, 0.0, null, null, null, null, null, null))
        assertEquals("Terraza estancia 10 m²\n Terraza recámara 5 m²\n Roof Garden 20 m²Alberca 8 m²",
            metrajesFull(null, null, null, null, null, null, 10.0, 5.0, 20.0, 8.0))
    }

    @Test
    fun metrajesEnPiesCuandoLaMedidaGuardadaEsFalse() {
        // A false "medida" in the "Configuracion" preferences switches the output to square feet.
        // 100 m² gives 1076 and 3 m² gives 32. 10 m² gives 107, not 108, so the converted value is
        // truncated too.
        context.getSharedPreferences("Configuracion", Context.MODE_PRIVATE).edit().putBoolean("medida", false).commit()
        assertEquals("Área Total 1076 ft²\n Balcón 32 ft²\n ",
            metrajesFull(context, null, 100.0, 3.0, null, null, null, null, null, null))
        assertEquals("Terraza Recámara 107 ft²\n ", metrajesFull(context, null, null, null, null, null, null, 10.0, null, null))
    }
}
