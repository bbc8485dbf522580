/*
 * Draws a plan or façade bitmap with one filled polygon per mapping on top, and turns touches back
 * into mapping indices. asignaCoordenadas must run first: it loads the bitmap, converts each
 * mapping's coordinate string into scaled points, picks each color, then requests layout and
 * redraw. onMeasure, onDraw and onTouchEvent only read what it stored. poligonos and colores are
 * filled together, so index i in both is mapping i.
 */
package secciones.disponibilidad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import modelo.ColorStatus
import modelo.Mapping

/**
 * Imagen de una fachada o de un plano de nivel con las unidades dibujadas encima en el color de su estatus.
 * Las coordenadas ("x1,y1,x2,y2,...") están en pixeles de la imagen; se dibujan a escala * densidad,
 * desplazadas marginLeft. Un toque dentro de una unidad llama a evento.vistaMapaEvent(índice).
 */
class VistaMapaZoom(context: Context, private val evento: VistaMapaEvent) : View(context) {

    /**
     * Points are scaled with the factor in effect when asignaCoordenadas runs, while the bitmap
     * uses the current factor at draw time. Set escala before that call so both share one factor.
     */
    var escala = 1.0
    private var imagen: Bitmap? = null
    private var margen = 0
    private var seleccion = -1
    private val poligonos = ArrayList<FloatArray>()
    private val colores = ArrayList<Int>()
    private val pincel = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Example: escala 1.0 at density 2.0 gives 2.0. A point (100, 50) with marginLeft 10 and x 0
     * is then stored as (210, 100).
     */
    private val factor get() = (escala * resources.displayMetrics.density).toFloat()

    fun asignaCoordenadas(coordenadas: ArrayList<Mapping>, rutaImagen: String, seleccion: Int, x: Double, y: Double,
                          idUnidadFiltro: String?, marginLeft: Int, idNivel: String?, mapStatus: Map<String, ColorStatus>) {
        imagen = BitmapFactory.decodeFile(rutaImagen)
        margen = marginLeft
        this.seleccion = seleccion
        poligonos.clear()
        colores.clear()
        val filtrando = !idUnidadFiltro.isNullOrEmpty() || !idNivel.isNullOrEmpty()
        for (mapping in coordenadas) {
            val valores = mapping.coordenadas.split(",").filter { it.isNotBlank() }.map { it.trim().toFloat() }
            // Even indices are x values and get marginLeft plus x added after scaling; odd indices
            // are y values and get y added.
            poligonos.add(FloatArray(valores.size) { i -> valores[i] * factor + (if (i % 2 == 0) marginLeft + x.toFloat() else y.toFloat()) })
            val hex = mapStatus[mapping.status]?.color?.hexColor
            // A status with no color, or an empty one, is drawn gray. The hex value is accepted
            // with or without a leading '#'.
            val color = if (hex.isNullOrEmpty()) Color.GRAY else Color.parseColor("#" + hex.removePrefix("#"))
            val resaltada = mapping.idUnidad == idUnidadFiltro || (!idNivel.isNullOrEmpty() && mapping.idNivel == idNivel)
            // With no filter, every unit uses alpha 0xAA. With a unit or level filter, matching
            // units keep 0xAA and the others fade to 0x33.
            val alfa = if (!filtrando || resaltada) 0xAA else 0x33
            colores.add(Color.argb(alfa, Color.red(color), Color.green(color), Color.blue(color)))
        }
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height follows the scaled image height, or 0 before an image is loaded; the width is
        // whatever the parent offers.
        val alto = imagen?.let { (it.height * factor).toInt() } ?: 0
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(alto, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        imagen?.let { canvas.drawBitmap(it, null, RectF(margen.toFloat(), 0f, margen + it.width * factor, it.height * factor), null) }
        for ((i, puntos) in poligonos.withIndex()) {
            // Fewer than three points cannot form a polygon, so it is skipped. It keeps its index,
            // so colors and touches stay aligned with the mappings.
            if (puntos.size < 6) continue
            val path = Path()
            path.moveTo(puntos[0], puntos[1])
            // The loop stops before the last element, so an odd trailing value is ignored.
            for (j in 2 until puntos.size - 1 step 2) path.lineTo(puntos[j], puntos[j + 1])
            path.close()
            pincel.style = Paint.Style.FILL
            pincel.color = colores[i]
            canvas.drawPath(path, pincel)
            if (i == seleccion) {
                pincel.style = Paint.Style.STROKE
                pincel.color = Color.WHITE
                canvas.drawPath(path, pincel)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Where polygons overlap, the first one in mapping order wins. Returning true for
            // every event keeps the view receiving the gesture up to ACTION_UP.
            val indice = poligonos.indexOfFirst { contiene(it, event.x, event.y) }
            if (indice >= 0) evento.vistaMapaEvent(indice)
        }
        return true
    }

    /** Punto dentro del polígono (regla par-impar). */
    private fun contiene(p: FloatArray, x: Float, y: Float): Boolean {
        var dentro = false
        val n = p.size / 2
        var j = n - 1
        for (i in 0 until n) {
            val xi = p[2 * i]; val yi = p[2 * i + 1]; val xj = p[2 * j]; val yj = p[2 * j + 1]
            // An edge counts when its endpoints lie on opposite sides of y. Only then is the
            // division reached, so yj never equals yi there. Each crossing to the right of x flips
            // dentro.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) dentro = !dentro
            j = i
        }
        return dentro
    }
}
