package secciones.estacuinamiento

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import secciones.DisponibilidadID
import secciones.EstacionamientosID

/**
 * Los estacionamientos de una unidad, abierto desde Disponibilidad: la sección EstacionamientosID
 * del desarrollo en la torre de la unidad (clusterSeleccionado) con sus cajones (arrEstacionamientos)
 * marcados.
 */
class EstacionamientoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getCharSequenceExtra("departamento")
        val seccion = EstacionamientosID()
        seccion.desarrollo = DisponibilidadID.desarrolloDetalleEstatico!!
        seccion.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(android.R.id.content, seccion).commit()
    }
}
