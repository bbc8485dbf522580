/*
 * Turns a left swipe on a RecyclerView row into an open "Eliminar" button instead of removing the
 * row. onChildDraw keeps the row shifted and swaps the RecyclerView touch listener: one that opens
 * the button when released past anchoBoton, then tocarBoton, which handles the next release.
 * onDraw must run on each canvas draw to paint the button and store its rectangle for tocarBoton's
 * hit test. botonVisible and renglon are the state all three share.
 */
package secciones.disponibilidad.cotizacion.swipe_controller

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Deslizar un renglón a la izquierda lo deja abierto mostrando un botón rojo "Eliminar" a la derecha;
 * tocar el botón llama a buttonsActions.onRightClicked(posición). onDraw pinta el botón.
 */
class SwipeController(private val buttonsActions: SwipeControllerActions?) : ItemTouchHelper.Callback() {

    private val anchoBoton = 300f
    private var botonVisible = false
    private var botonInstance: RectF? = null
    private var renglon: RecyclerView.ViewHolder? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, ItemTouchHelper.LEFT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // Reporting no direction while the button is open keeps ItemTouchHelper from completing
        // the swipe.
        if (botonVisible) return 0
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        var x = dX
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // While the button is open, the row stays shifted by at least the button width, so a
            // dX of -100 is drawn at -300.
            if (botonVisible) x = Math.min(dX, -anchoBoton)
            else recyclerView.setOnTouchListener { _, event ->
                val soltado = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL
                // dX is the value from the draw that installed this listener, so a release counts
                // only if that draw was past -300.
                if (soltado && dX < -anchoBoton) {
                    botonVisible = true
                    recyclerView.setOnTouchListener { _, e -> tocarBoton(recyclerView, e) }
                }
                // Returning false lets RecyclerView and ItemTouchHelper still handle the event.
                false
            }
        }
        renglon = viewHolder
        super.onChildDraw(c, recyclerView, viewHolder, x, dY, actionState, isCurrentlyActive)
    }

    private fun tocarBoton(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        // Any release closes the button. The callback fires only for a release inside the drawn
        // rectangle with a valid adapter position.
        if (event.action != MotionEvent.ACTION_UP) return false
        val posicion = renglon?.adapterPosition ?: RecyclerView.NO_POSITION
        if (botonInstance?.contains(event.x, event.y) == true && posicion != RecyclerView.NO_POSITION) {
            buttonsActions?.onRightClicked(posicion)
        }
        botonVisible = false
        renglon = null
        botonInstance = null
        recyclerView.setOnTouchListener { _, _ -> false }
        recyclerView.invalidate()
        return false
    }

    fun onDraw(c: Canvas) {
        val vista = renglon?.itemView ?: return
        if (!botonVisible) return
        // The button covers the rightmost anchoBoton pixels of the row. botonInstance is set only
        // here, so a tap before the first draw hits nothing.
        val boton = RectF(vista.right - anchoBoton, vista.top.toFloat(), vista.right.toFloat(), vista.bottom.toFloat())
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
        c.drawRect(boton, p)
        p.color = Color.WHITE
        p.textSize = 40f
        p.textAlign = Paint.Align.CENTER
        c.drawText("Eliminar", boton.centerX(), boton.centerY() + 15f, p)
        botonInstance = boton
    }
}
