package secciones.disponibilidad

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import modelo.ClusterDetalle
import mx.valrofen.R
import utilerias.Utilerias

/** Cotizador "CotizadorOriginaID": la unidad positionUnidad (unidades por clave) del cluster "desarrollo" con su precio. */
class Cotizador : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val texto = TextView(this)
        setContentView(texto)
        val cluster = intent.getSerializableExtra("desarrollo") as ClusterDetalle? ?: return
        val unidad = cluster.unidades?.entries?.sortedBy { it.key }?.getOrNull(intent.getIntExtra("positionUnidad", 0))?.value ?: return
        val precio = unidad.precio + (cluster.prototipos?.get(unidad.idPrototipo)?.precio ?: 0.0)
        texto.text = getString(R.string.disponibilidad_cotizacion, unidad.nombre, Utilerias().obtenerDivisa(unidad.divisa, precio, null))
    }
}
