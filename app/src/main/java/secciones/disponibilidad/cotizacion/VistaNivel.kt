package secciones.disponibilidad.cotizacion

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Vista del nivel de la unidad en el cotizador. */
class VistaNivel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
