/*
 * Shows a full-screen custom alert dialog from the mensaje layout, filling its title, message and
 * button labels from the caller's strings; tapping the button dismisses it.
 */
package utilerias

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import mx.valrofen.R

class Message {

    fun alerta(act:Activity?, titulo:String, mensaje:String, textBtn:String){
        // A null activity means no dialog is shown and no error is raised.
        if(act!=null){
            val dialog = Dialog(act,android.R.style.Theme_Dialog)
            // Android requires window features to be requested before setContentView, so this call
            // must stay first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.mensaje)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.setCanceledOnTouchOutside(true)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            // The mensaje layout must contain these three ids, or the non-null TextView
            // assignments fail at runtime.
            val lblTitulo: TextView = dialog.findViewById(R.id.lblTitulo)
            val lblMensaje: TextView = dialog.findViewById(R.id.lblMensaje)
            val lblAceptar: TextView = dialog.findViewById(R.id.lblAceptar)

            lblTitulo.text = titulo
            lblMensaje.text= mensaje
            lblAceptar.text= textBtn



            lblAceptar.setOnClickListener {
                dialog.dismiss()
            }


            dialog.show()

        }

    }

}
