package secciones.disponibilidad.cotizacion

import java.util.Calendar
import java.util.Date

/** Meses (tipo 1) o días completos entre dos fechas; negativo si la segunda ya pasó. */
class DiferenciaMes {

    fun getDiffDates(desde: Date, hasta: Date, tipo: Int): Long {
        if (tipo != 1) return (hasta.time - desde.time) / (24L * 60 * 60 * 1000)
        val inicio = Calendar.getInstance().apply { time = desde }
        val fin = Calendar.getInstance().apply { time = hasta }
        var meses = (fin.get(Calendar.YEAR) - inicio.get(Calendar.YEAR)) * 12L + fin.get(Calendar.MONTH) - inicio.get(Calendar.MONTH)
        if (meses > 0 && fin.get(Calendar.DAY_OF_MONTH) < inicio.get(Calendar.DAY_OF_MONTH)) meses--
        return meses
    }
}
