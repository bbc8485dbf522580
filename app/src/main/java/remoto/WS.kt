/*
 * Declares three POST endpoints relative to the Retrofit base URL; each returns a Call whose reply
 * Gson turns into Respuesta. updateCustomerDetail and enviarCroquis are multipart, with text
 * fields in a map keyed by part name plus one file part, while enviarVideo is form-encoded with
 * eight named string fields.
 */
package remoto

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * The mail web service at Servicios.urlRoot. The fields are those EnviarAProspecto sends: asunto,
 * mensaje, correo (recipient), nombre_asesor, email_asesor, telefono_asesor, imagen_header, url_footer.
 */
interface WS {

    /**
     * Each map key becomes a part name; the caller builds every RequestBody and the attachment
     * part.
     */
    @Multipart
    @POST("updateCustomerDetail")
    fun updateCustomerDetail(@PartMap campos: HashMap<String, RequestBody>,
                             @Part attachment: MultipartBody.Part): Call<Respuesta>

    @FormUrlEncoded
    @POST("enviarVideo")
    fun enviarVideo(@Field("asunto") asunto: String,
                    @Field("mensaje") mensaje: String,
                    @Field("correo") correo: String,
                    @Field("imagen_header") imagenHeader: String,
                    @Field("url_footer") urlFooter: String,
                    @Field("nombre_asesor") nombreAsesor: String,
                    @Field("telefono_asesor") telefonoAsesor: String,
                    @Field("email_asesor") emailAsesor: String): Call<Respuesta>

    @Multipart
    @POST("enviarCroquis")
    fun enviarCroquis(@PartMap campos: HashMap<String, RequestBody>,
                      @Part attachment: MultipartBody.Part): Call<Respuesta>
}
