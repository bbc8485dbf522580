// Stand-in for ViewPagerIndicator's CirclePageIndicator (not served for androidx): one circle per page of
// a ViewPager, the current page's filled.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {
    private var pager: ViewPager? = null
    private var actual = 0
    private val radio = 4 * resources.displayMetrics.density
    private val relleno = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val borde = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.GRAY; strokeWidth = radio / 3 }

    fun setViewPager(view: ViewPager) {
        checkNotNull(view.adapter) { "ViewPager does not have adapter instance." }
        pager?.removeOnPageChangeListener(this)
        pager = view
        view.addOnPageChangeListener(this)
        actual = view.currentItem
        requestLayout()
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        actual = position
        invalidate()
    }

    /**
     * Empty in this stub, so the filled circle jumps only when onPageSelected fires; the library's
     * CirclePageIndicator, unless set to snap, moves the filled circle along as the pages scroll.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paginas = pager?.adapter?.count ?: 0
        setMeasuredDimension(
            resolveSize((paginas * 3 * radio).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((3 * radio).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val paginas = pager?.adapter?.count ?: return
        val inicio = width / 2f - 3 * radio * (paginas - 1) / 2
        for (i in 0 until paginas) {
            val x = inicio + i * 3 * radio
            if (i == actual) canvas.drawCircle(x, height / 2f, radio, relleno)
            canvas.drawCircle(x, height / 2f, radio, borde)
        }
    }
}
