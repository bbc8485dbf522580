/*
 * Creates a Cotizacion__c record in the corporate CRM. It gets an API handle from the CRM
 * settings, builds the record's fields as a JsonObject and sends it through
 * FuncionesCRMSalesForce. The button shows loading while the request runs, and a Toast reports the
 * result.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.widget.Toast
import com.droidbond.loadingbutton.LoadingButton
import com.google.gson.JsonObject
import crm.FuncionesCRMSalesForce
import elvovo.Desarrollos
import modelo.Asesor
import mx.valrofen.R

/**
 * Registra en el CRM del corporativo (el de FuncionesCRMSalesForce, en configCRM.authorizeUri) la
 * cotización de una unidad (idCRM) para el prospecto (idCliente) elegido: un Cotizacion__c nuevo.
 */
class FuncionesCRMCotizar {

    fun registrarProspecto(context: Context, idCliente: String, idCRM: String, descuento: Double, precioLista: Double,
                           vendedor: Asesor, esquemaPago: String, boton: LoadingButton, divisa: String) {
        val api = FuncionesCRMSalesForce.api(Desarrollos.corporativo?.configCRM)
        // With no CRM configured, only a message is shown and the button never enters loading.
        if (api == null) {
            Toast.makeText(context, context.getString(R.string.acceso_sin_crm), Toast.LENGTH_SHORT).show()
            return
        }
        boton.showLoading()
        val cotizacion = JsonObject()
        cotizacion.addProperty("Lead__c", idCliente)
        cotizacion.addProperty("Unidad__c", idCRM)
        cotizacion.addProperty("Descuento__c", descuento)
        cotizacion.addProperty("PrecioLista__c", precioLista)
        // descuento is subtracted as an amount, not a percentage; for example, 2,000,000 minus
        // 100,000 gives 1,900,000.
        cotizacion.addProperty("PrecioFinal__c", precioLista - descuento)
        cotizacion.addProperty("EsquemaPago__c", esquemaPago)
        cotizacion.addProperty("CurrencyIsoCode", divisa)
        // The adviser is identified in the record by email.
        cotizacion.addProperty("Asesor__c", vendedor.email)
        FuncionesCRMSalesForce.enviar(FuncionesCRMSalesForce.alta(api, "Cotizacion__c", cotizacion)) { exito, _ ->
            boton.hideLoading()
            val texto = if (exito) R.string.mensaje_cotizacion_guardada else R.string.error_cotizacion_no_guardada
            Toast.makeText(context, texto, Toast.LENGTH_SHORT).show()
        }
    }
}
