/*
 * Reads and creates SalesForce Leads for the registration form. consultaCRM builds one of two
 * requests: a POST that creates a Lead from the form fields, or a parameterizedSearch GET by
 * e-mail. It sends the request through enviar and then, on the main thread, either finishes the
 * activity or copies the first match back into the form. contacto lives in the companion, so it is
 * shared by every instance and stays empty until setContacto runs. Call setContacto before
 * registering, or LeadSource is sent blank.
 */
package crm

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import modelo.ConfigCRM
import modelo.DesarrolloResumen
import modelo.MediosContacto
import mx.valrofen.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import registro.Registro
import java.io.IOException

/**
 * Leads in the corporativo's SalesForce CRM, through its REST API on the host of
 * configCRM.authorizeUri: a search of Leads by e-mail that fills the form, or a new Lead.
 * The medio de contacto (LeadSource) is the one last picked in the form (setContacto).
 * FuncionesCRMCotizar reaches the same CRM through api, alta and enviar.
 */
class FuncionesCRMSalesForce {

    companion object {
        private var contacto = ""

        fun setContacto(medio: String) {
            contacto = medio
        }

        /** The CRM's REST API on the host of configCRM.authorizeUri; null when there is none. */
        fun api(configCRM: ConfigCRM?): HttpUrl? = configCRM?.authorizeUri?.let { HttpUrl.parse(it) }?.resolve("/services/data/v47.0/")

        /** A new record of the sobject [objeto] (Lead, Cotizacion__c) with the fields of [registro]. */
        fun alta(api: HttpUrl, objeto: String, registro: JsonObject): Request = Request.Builder().url(api.resolve("sobjects/$objeto")!!)
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), registro.toString())).build()

        /** Sends [peticion]; [respuesta] gets on the main thread whether it succeeded and the body (or what failed). */
        fun enviar(peticion: Request, respuesta: (Boolean, String) -> Unit) {
            // A new OkHttpClient is made for each call. enqueue runs the request on OkHttp's
            // threads, so both callbacks post back to the main looper before the caller touches
            // views.
            OkHttpClient().newCall(peticion).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Handler(Looper.getMainLooper()).post { respuesta(false, e.toString()) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read here, on the background thread, because string() does
                    // blocking I/O and can be read only once. A missing body becomes "".
                    val cuerpo = response.body()?.string() ?: ""
                    Handler(Looper.getMainLooper()).post {
                        // For a non-2xx reply the HTTP code is put in front of the body. For
                        // example, a 401 reply reaches the caller as "401 " followed by the body.
                        respuesta(response.isSuccessful, if (response.isSuccessful) cuerpo else "${response.code()} $cuerpo")
                    }
                }
            })
        }
    }

    fun consultaCRM(
        txtEmail: EditText,
        txtNombre: EditText,
        txtApellidos: EditText,
        txtCelular: EditText,
        txtNotas: EditText,
        txtTelefono: EditText,
        context: Context,
        spinnerMedioContacto: Spinner,
        spinnerDesarrollo: Spinner,
        medios: ArrayList<MediosContacto>,
        desarrollos: ArrayList<DesarrolloResumen>,
        configCRM: ConfigCRM,
        registrar: Boolean,
        activity: Registro
    ) {
        // Resolving an absolute path keeps only the scheme and host of authorizeUri and replaces
        // its path. The result is null when there is no authorizeUri or when HttpUrl.parse cannot
        // read it, and both cases end in the no-CRM toast.
        val api = api(configCRM)
        if (api == null) {
            Toast.makeText(context, context.getString(R.string.acceso_sin_crm), Toast.LENGTH_SHORT).show()
            return
        }
        val peticion = if (registrar) {
            val lead = JsonObject()
            lead.addProperty("FirstName", txtNombre.text.toString())
            lead.addProperty("LastName", txtApellidos.text.toString())
            lead.addProperty("Email", txtEmail.text.toString())
            lead.addProperty("Phone", txtTelefono.text.toString())
            lead.addProperty("MobilePhone", txtCelular.text.toString())
            lead.addProperty("Description", txtNotas.text.toString())
            lead.addProperty("LeadSource", contacto)
            // getOrNull yields null when the spinner position is out of range, for example -1 with
            // nothing selected. addProperty then stores a JSON null for Desarrollo__c.
            lead.addProperty("Desarrollo__c", desarrollos.getOrNull(spinnerDesarrollo.selectedItemPosition)?.nombreCorto)
            alta(api, "Lead", lead)
        } else {
            // Searches Leads for the typed e-mail and asks only for the fields the form can show.
            // The builder URL-encodes the query values.
            Request.Builder().url(api.newBuilder().addPathSegment("parameterizedSearch")
                .addQueryParameter("q", txtEmail.text.toString()).addQueryParameter("sobject", "Lead")
                .addQueryParameter("Lead.fields", "FirstName,LastName,Email,Phone,MobilePhone,Description,LeadSource,Desarrollo__c")
                .build()).build()
        }
        // The lambda runs on the main thread because enviar posts it there, so it can update the
        // EditTexts and finish the activity directly.
        enviar(peticion) { exito, cuerpo ->
            if (!exito) {
                error(context, registrar, cuerpo)
            } else if (registrar) {
                Toast.makeText(context, context.getString(R.string.crm_registrado), Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                // Only the first searchRecords entry is used. A missing or empty array gives null,
                // which leads to the not-found toast.
                val lead = JsonParser.parseString(cuerpo).asJsonObject.getAsJsonArray("searchRecords")
                    ?.firstOrNull()?.asJsonObject
                if (lead == null) {
                    Toast.makeText(context, context.getString(R.string.error_correo_no_encontrado), Toast.LENGTH_SHORT).show()
                } else {
                    // Absent fields and JSON-null fields become "", so setText never receives
                    // null.
                    fun campo(nombre: String) = lead.get(nombre)?.takeIf { !it.isJsonNull }?.asString ?: ""
                    txtNombre.setText(campo("FirstName"))
                    txtApellidos.setText(campo("LastName"))
                    txtTelefono.setText(campo("Phone"))
                    txtCelular.setText(campo("MobilePhone"))
                    txtNotas.setText(campo("Description"))
                    // A spinner moves only when the Lead's value exactly equals a known medio name
                    // or development short name. Otherwise indexOfFirst gives -1 and the current
                    // selection stays.
                    medios.indexOfFirst { it.nombre == campo("LeadSource") }.takeIf { it >= 0 }?.let { spinnerMedioContacto.setSelection(it) }
                    desarrollos.indexOfFirst { it.nombreCorto == campo("Desarrollo__c") }.takeIf { it >= 0 }?.let { spinnerDesarrollo.setSelection(it) }
                }
            }
        }
    }

    private fun error(context: Context, registrar: Boolean, detalle: String) {
        // Both strings take the detail from enviar as a format argument: either the exception
        // text, or the HTTP code followed by the body.
        val texto = if (registrar) R.string.error_registrar else R.string.crm_error_consulta
        Toast.makeText(context, context.getString(texto, detalle), Toast.LENGTH_SHORT).show()
    }
}
