package secciones.disponibilidad.cotizacion2

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import secciones.disponibilidad.MensajeBus

class DialogEnviarCRM {

    /**
     * Shows a full-screen dialog built on the cerrar_sesion layout; Si posts MensajeBus 5 (the quote
     * goes to the CRM) and closes it, No only closes it.
     */
    fun dialogEnviarCRM(activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        //El dialog no tiene titulo
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //El dialog muestra el layout personalizado
        dialog.setContentView(R.layout.cerrar_sesion)
        //El fondo del dialog es transparente
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //El dialog se cierra al tocar fuera de él
        dialog.setCanceledOnTouchOutside(true)
        //El dialog no da foco al edittext
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        //El dialog ocupa todo el ancho y alto del dispositivo
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //************************TRANSPARENTE********************************************
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //Declaro todos los TextView del dialog
        val lblDescargaFin = dialog.findViewById<TextView>(R.id.lblDescargaFin)
        // The layout's lblWaze label shows the CRM quotation message here.
        val lblMensaje = dialog.findViewById<TextView>(R.id.lblWaze)
        val lblNo = dialog.findViewById<TextView>(R.id.lblNo)
        val lblSi = dialog.findViewById<TextView>(R.id.lblSi)
        //Asigno strings a los TextView
        lblDescargaFin.text = activity.resources.getString(R.string.mensaje_registrar_crm)
        lblMensaje.text = activity.resources.getString(R.string.mensaje_registrar_cotizacion_crm)
        //Listener del boton Si
        lblSi.setOnClickListener { EventBus.getDefault().post(MensajeBus(5)); dialog.dismiss() }

        //Listener del boton No
        lblNo.setOnClickListener { dialog.dismiss() }
        // The activity must still be running; showing a dialog over a finished activity throws.
        dialog.show()
    }

}
