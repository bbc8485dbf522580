package secciones.disponibilidad

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/** Base de las pantallas que se abren desde una sección del desarrollo (Cotizacion2): las fuentes de Calligraphy. */
open class ActivityDesarrollo : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
