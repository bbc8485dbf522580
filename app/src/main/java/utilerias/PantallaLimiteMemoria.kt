package utilerias

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.Button
import mx.valrofen.R

/** Avisa que el espacio del dispositivo se terminó durante una descarga. */
class PantallaLimiteMemoria {

    fun mostrarPantalla(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.limite_memoria_util)
        dialog.findViewById<Button>(R.id.btnAceptarMemoria).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
