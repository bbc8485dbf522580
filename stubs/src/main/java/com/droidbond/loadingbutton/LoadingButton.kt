// Stand-in for islamdidarmd's LoadingButton (JitPack only): a button that, while loading, reads
// "Cargando…" and is dimmed.
package com.droidbond.loadingbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    var isLoading = false
        private set
    private var texto: CharSequence = ""

    fun showLoading() {
        if (isLoading) return
        isLoading = true
        texto = text
        text = "Cargando…"
        alpha = 0.5f
    }

    fun hideLoading() {
        if (!isLoading) return
        isLoading = false
        text = texto
        alpha = 1f
    }
}
