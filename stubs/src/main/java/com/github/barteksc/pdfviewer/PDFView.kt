// Stand-in for barteksc's PDFView (android-pdf-viewer, not served): does not draw pages; shows the name and
// page count of the PDF file it is given.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import java.io.File
import java.io.IOException

class PDFView(context: Context, set: AttributeSet?) : RelativeLayout(context, set) {
    private val texto = TextView(context)
    var pageCount = 0
        private set

    init {
        addView(texto, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
    }

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        fun load() {
            pageCount = try {
                Regex("/Type\\s*/Page(?![A-Za-z])").findAll(file.readText(Charsets.ISO_8859_1)).count()
            } catch (e: IOException) {
                0
            }
            texto.text = when (pageCount) {
                0 -> "No se pudo abrir ${file.name}"
                1 -> "${file.name} · 1 página"
                else -> "${file.name} · $pageCount páginas"
            }
        }
    }
}
