package secciones.disponibilidad.cotizacion2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import modelo.EsquemasResumen
import mx.valrofen.R
import secciones.disponibilidad.ActivityDesarrollo

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    var arrayEsquemas: ArrayList<EsquemasResumen> = ArrayList()

    /**
     * Shows a dialog to enter the down payment, deferred and deed percentages of a new scheme.
     * The scheme is only added when the three values add up to 100.
     */
    private fun agregarEsquema() {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With touch-outside also disabled, the dialog closes only through the two close buttons
        // or a successful add.
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.agregar_esquema)
        val txtEscrituracion: EditText = alertDialog.findViewById(R.id.txtEscrituracion)
        val txtDiferido :EditText = alertDialog.findViewById(R.id.txtDiferido)
        val txtEnganche :EditText = alertDialog.findViewById(R.id.txtEnganche)
        val btnCerrar :ImageView= alertDialog.findViewById(R.id.btnCerrar)
        val btnCancelar : Button = alertDialog.findViewById(R.id.btnCancelar)
        val btnAgregar :Button= alertDialog.findViewById(R.id.btnAgregar)

        btnCerrar.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
        btnCancelar.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
        btnAgregar.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // If any field is empty, the tap does nothing and the dialog stays open.
                if(txtEnganche.text.isNotEmpty() && txtDiferido.text.isNotEmpty()
                    && txtEscrituracion.text.isNotEmpty() ){


                    // Each field is read as a whole number, and the three must add up to exactly
                    // 100, e.g. 20 + 30 + 50. Any other total shows a message and keeps the dialog
                    // open.
                    if(txtEnganche.text.toString().toInt() +  txtDiferido.text.toString().toInt()  + txtEscrituracion.text.toString().toInt() == 100){
                        Log.e("ok","ok")
                        alertDialog.dismiss()

                        // Schemes with a zero down payment go to the end of the list; every other
                        // new scheme is inserted at the front.
                        if(txtEnganche.text.toString().toDouble() == 0.0){
                            arrayEsquemas.add(EsquemasResumen(0.0,txtDiferido.text.toString().toDouble(),txtEnganche.text.toString().toDouble(), txtEscrituracion.text.toString().toDouble(),false))
                        }else{
                            arrayEsquemas.add(0,EsquemasResumen(0.0,txtDiferido.text.toString().toDouble(),txtEnganche.text.toString().toDouble(), txtEscrituracion.text.toString().toDouble(),false))
                        }

                        actualizarEsquema()
                    }else{
                        Toast.makeText(applicationContext,resources.getString(R.string.error_monto_mayor_100),Toast.LENGTH_SHORT).show()
                    }

                }
            }

        })

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The transparent window background lets the layout's own background show.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }
    
}
