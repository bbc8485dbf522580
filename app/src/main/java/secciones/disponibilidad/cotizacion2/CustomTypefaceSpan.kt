package secciones.disponibilidad.cotizacion2

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/** Aplica una Typeface (de assets) a un tramo de texto. */
class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) = aplicar(ds)

    override fun updateMeasureState(paint: TextPaint) = aplicar(paint)

    private fun aplicar(paint: Paint) {
        paint.typeface = newType
    }
}
