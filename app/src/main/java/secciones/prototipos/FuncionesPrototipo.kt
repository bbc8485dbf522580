package secciones.prototipos

import android.content.Context
import android.widget.TextView
import modelo.Prototipo
import modelo.UnidadDetalle

/**
 * Qué nombre se muestra de prototipos y unidades: el interno (nombre) o el comercial
 * (nombreComercial). La elección se guarda en "Prototipos"/"mostrarNombre" y se alterna tocando el nombre.
 */
class FuncionesPrototipo {

    /** true: nombre; false: nombreComercial (o nombre si no tiene). */
    fun obtenerNombreAMostrar(context: Context?): Boolean =
        context?.getSharedPreferences("Prototipos", Context.MODE_PRIVATE)?.getBoolean("mostrarNombre", true) ?: true

    fun nombreAMostrar(prototipo: Prototipo, context: Context?): String =
        if (obtenerNombreAMostrar(context)) prototipo.nombre else prototipo.nombreComercial?.takeIf { it.isNotEmpty() } ?: prototipo.nombre

    fun nombresDisponibilidad(proto: Prototipo?, unidad: UnidadDetalle?, lblNombreProto: TextView, lblDepartamento: TextView, context: Context?) {
        proto?.let { lblNombreProto.text = nombreAMostrar(it, context) }
        unidad?.let {
            lblDepartamento.text = if (obtenerNombreAMostrar(context)) it.nombre else it.nombreComercial?.takeIf { n -> n.isNotEmpty() } ?: it.nombre
        }
    }

    /** Alterna entre nombre y nombre comercial y vuelve a mostrar los de la unidad seleccionada. */
    fun nombreProtoDispoinibilidad(proto: Prototipo?, lblNombreProto: TextView, context: Context?, lblDepartamento: TextView, unidad: UnidadDetalle?) {
        context?.getSharedPreferences("Prototipos", Context.MODE_PRIVATE)?.edit()?.putBoolean("mostrarNombre", !obtenerNombreAMostrar(context))?.commit()
        nombresDisponibilidad(proto, unidad, lblNombreProto, lblDepartamento, context)
    }
}
