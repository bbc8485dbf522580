/*
 * Draws a level plan bitmap, outlines each unit polygon over it, fills the selected ones, and maps
 * taps back to a polygon index. asignaCoordenadas must be called to load the image and polygons,
 * and it requests a new measure and redraw. Measuring, drawing and hit testing use the same factor
 * and margin, and drawing and hit testing share puntos, so the shapes on screen and the tappable
 * areas line up.
 */
package secciones.estacuinamiento

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

import modelo.Mapping

/**
 * El plano de un nivel (imagen escalada por escala y densidad, a "mar" del borde izquierdo) con el
 * polígono de cada unidad ("x1,y1,x2,y2,..." en pixeles de la imagen). Tocar un polígono lo marca
 * y avisa su índice en coordenadas al listener. idSeleccionado marca una o varias unidades (ids separados por
 * comas).
 */
open class MapeoEstacionamiento(context: Context, private val listener: VistaMapaEventEstacionamiento?) : View(context) {

    /**
     * factor multiplies this by the screen density. Setting it does not request layout or a redraw
     * by itself.
     */
    var escala: Double = 1.0
    private var coordenadas = ArrayList<Mapping>()
    private var imagen: Bitmap? = null
    /**
     * Index into coordenadas of the filled polygon, set by the caller or by a tap; -1 matches
     * none.
     */
    private var seleccionado = -1
    private var idSeleccionado = ""
    private var offsetX = 0.0
    private var offsetY = 0.0
    private var mar = 0
    private val relleno = Paint().apply { color = Color.argb(120, 46, 204, 113); style = Paint.Style.FILL }
    private val borde = Paint().apply { color = Color.rgb(39, 174, 96); style = Paint.Style.STROKE; strokeWidth = 3f }

    fun asignaCoordenadas(coordenadas: ArrayList<Mapping>, path: String, seleccionado: Int, offsetX: Double, offsetY: Double, mar: Int, idSeleccionado: String) {
        this.coordenadas = coordenadas
        // decodeFile returns null for an unreadable path; then onMeasure falls back to the default
        // size and only the outlines are drawn.
        this.imagen = BitmapFactory.decodeFile(path)
        this.seleccionado = seleccionado
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.mar = mar
        this.idSeleccionado = idSeleccionado
        requestLayout()
        invalidate()
    }

    /**
     * Example: escala 1.5 on a density 2.0 screen gives 3.0 view pixels per image pixel.
     */
    private fun factor() = escala * resources.displayMetrics.density

    private fun puntos(mapping: Mapping): List<Pair<Float, Float>> {
        val v = mapping.coordenadas.split(",").filter { it.isNotBlank() }.map { it.trim().toDouble() }
        // A leftover odd value is ignored. Example: "10,20,30,40" with zero offsets, factor 2 and
        // mar 5 gives the points (25,40) and (65,80).
        return (0 until v.size / 2).map { i ->
            Pair(((v[2 * i] + offsetX) * factor() + mar).toFloat(), ((v[2 * i + 1] + offsetY) * factor()).toFloat())
        }
    }

    /**
     * The size is the scaled image plus mar on the left, regardless of the parent's measure specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val img = imagen
        if (img == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        else setMeasuredDimension(mar + (img.width * factor()).toInt(), (img.height * factor()).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        imagen?.let { canvas.drawBitmap(it, null, Rect(mar, 0, mar + (it.width * factor()).toInt(), (it.height * factor()).toInt()), null) }
        coordenadas.forEachIndexed { i, m ->
            val p = puntos(m)
            // Polygons with no complete point pair are skipped.
            if (p.isEmpty()) return@forEachIndexed
            val path = Path()
            path.moveTo(p[0].first, p[0].second)
            p.drop(1).forEach { path.lineTo(it.first, it.second) }
            path.close()
            // A polygon is filled when its index is seleccionado or its idUnidad is one of the
            // comma-separated ids. Every polygon gets the border.
            if (i == seleccionado || (idSeleccionado.isNotEmpty() && m.idUnidad in idSeleccionado.split(","))) canvas.drawPath(path, relleno)
            canvas.drawPath(path, borde)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Only ACTION_UP selects. The first polygon containing the point wins, and a tap
            // outside all of them keeps the current selection. Returning true for every event
            // keeps the gesture coming to this view.
            val i = coordenadas.indices.firstOrNull { dentro(puntos(coordenadas[it]), event.x, event.y) } ?: return true
            seleccionado = i
            invalidate()
            listener?.vistaMapaEventEstacionamiento(i)
        }
        return true
    }

    /**
     * Even-odd ray casting: it counts the edges crossed by a horizontal ray running right from
     * (x,y), and an odd count means inside.
     */
    private fun dentro(p: List<Pair<Float, Float>>, x: Float, y: Float): Boolean {
        var adentro = false
        var j = p.size - 1
        for (i in p.indices) {
            // The straddle test guarantees the edge's two y values differ, so the division below
            // never divides by zero.
            if ((p[i].second > y) != (p[j].second > y) &&
                x < (p[j].first - p[i].first) * (y - p[i].second) / (p[j].second - p[i].second) + p[i].first) adentro = !adentro
            j = i
        }
        return adentro
    }
}
