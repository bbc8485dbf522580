package secciones.disponibilidad.cotizacion

import android.content.Context
import android.widget.Toast
import com.droidbond.loadingbutton.LoadingButton
import com.google.firebase.firestore.FirebaseFirestore
import modelo.Asesor
import mx.valrofen.R
import utilerias.Utilerias
import java.util.Date

/** Registra en el CRM la cotización de una unidad para el prospecto (idCliente) elegido. */
class FuncionesCRMCotizar {

    fun registrarProspecto(context: Context, idCliente: String, idCRM: String, descuento: Double, precioLista: Double,
                           vendedor: Asesor, esquemaPago: String, boton: LoadingButton, divisa: String) {
        boton.showLoading()
        val cotizacion = hashMapOf<String, Any>("idCliente" to idCliente, "idCRM" to idCRM, "descuento" to descuento,
            "precioLista" to precioLista, "precioFinal" to precioLista - descuento, "esquemaPago" to esquemaPago,
            "divisa" to divisa, "asesor" to (vendedor.email ?: ""), "fechaAlta" to Date())
        FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(context))
            .collection("CotizacionesCRM").add(cotizacion)
            .addOnSuccessListener {
                boton.hideLoading()
                Toast.makeText(context, R.string.mensaje_cotizacion_guardada, Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                boton.hideLoading()
                Toast.makeText(context, R.string.error_cotizacion_no_guardada, Toast.LENGTH_SHORT).show()
            }
    }
}
