/*
 * Sends emails to a prospect through the Retrofit service from ConfiguracionRetrofit.
 * enviarCorreo2 and enviarCroquis upload a file as the multipart "attachment" part together with a
 * map of text parts, while enviarVideo sends the same data as plain call arguments with no file.
 * All three read the advisor's nombre, celular and email from the "infoAsesor" preferences, add a
 * fixed header image and footer URL, and enqueue the call. Each reports its outcome as a Toast.
 * prepareFilePart and createPartFromString build every multipart body, all with the one
 * multipart/form-data type.
 */
package utilerias

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.droidbond.loadingbutton.LoadingButton
import java.io.File
import mx.valrofen.R
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import remoto.ConfiguracionRetrofit
import remoto.Respuesta
import remoto.WS
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EnviarAProspecto {



    /**
     * This media type is given to every part, text fields and file alike, rather than one matched
     * to the file's content.
     */
    val MULTIPART_FORM_DATA = "multipart/form-data"

    /**
     * partName becomes the form field name and the file's own name is sent as the filename, so
     * "cotizacion.pdf" arrives under that name. The file's bytes are read when OkHttp writes the
     * request, not here.
     */
    private fun prepareFilePart(partName: String, fileUri: File): MultipartBody.Part {

        // create RequestBody instance from file
        val requestFile = RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA),
                fileUri
        )

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, fileUri.getName(), requestFile)


    }

    /**
     * Wraps plain text as a part body so it can go into the part map next to the file.
     */
    private fun createPartFromString( descriptionString : String) : RequestBody {

        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), descriptionString)
    }


    /**
     * Does nothing at all when applicationContext is null. When boton is given, hideLoading runs
     * in both callbacks, so the button leaves its loading state whatever the outcome.
     */
    fun enviarCorreo2( fileUri: File,
                       txtCorreo : String,
                       asunto : String,
                       mensaje: String,
                       boton : LoadingButton?,
                       applicationContext: Context?){
        if (applicationContext != null) {
            var sharedPreferences = applicationContext.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)

            Log.e("pdf_correo", fileUri.toString())
            // The existence check only logs, and the request is sent either way.
            if(fileUri.exists()){
                Log.e("pdf_correo", "Existe " + fileUri.path)
            }else {
                Log.e("pdf_correo", "no Existe " + fileUri.path)
            }
            val apiService = ConfiguracionRetrofit().getApiService()

            val file = prepareFilePart("attachment", fileUri)
            val correo = createPartFromString(txtCorreo)
            val asuntoC = createPartFromString(asunto)
            val mensajeC = createPartFromString(mensaje)
            val imagenHeader = createPartFromString("http://media.example/firma/body2.jpg")
            val url = createPartFromString("www.company.example")

            // getString with a non-null default returns "" for a missing key, so an advisor with
            // no saved data is sent as empty fields rather than omitted ones.
            val asesor = createPartFromString(sharedPreferences.getString("nombre", "")!!)
            val celular = createPartFromString(sharedPreferences.getString("celular", "")!!)

            val email = createPartFromString(sharedPreferences.getString("email", "")!!)


            // The keys are the form field names the service receives. Each value becomes its own
            // part alongside "attachment".
            val map: HashMap<String, RequestBody> = HashMap()

            map.put("asunto", asuntoC)
            map.put("mensaje", mensajeC)
            map.put("correo", correo)
            map.put("nombre_asesor", asesor)
            map.put("email_asesor", email)
            map.put("telefono_asesor", celular)
            map.put("imagen_header", imagenHeader)
            map.put("url_footer", url)


            apiService.updateCustomerDetail(map, file).enqueue(object : Callback<Respuesta> {

                // Retrofit calls onResponse for any HTTP status, so the toast follows isSuccessful.
                // body() is null for error codes.
                override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {

                    // body() is logged only when present. The toast below depends on isSuccessful,
                    // not on the body.
                    var msg = response.body()
                    if(msg != null){
                        Log.e("Ok", "ok " + msg.msg)
                        Log.e("Ok", "ok " + msg.status)
                    }
                    boton?.hideLoading()
                    Toast.makeText(applicationContext, applicationContext.getString(if (response.isSuccessful) R.string.mensaje_correo_enviado else R.string.mensaje_correo_no_enviado) ?: "Correo enviado satisfactoriamente", Toast.LENGTH_SHORT).show()

                }

                // Reached for network errors and for exceptions while building or writing the
                // request, not for HTTP error codes.
                override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                    Log.e("fail", "fail" + t)
                    boton?.hideLoading()
                    Toast.makeText(applicationContext, applicationContext.getString(R.string.mensaje_correo_no_enviado) ?: "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
                }
            })
        }

    }

    /**
     * Takes a non-null context and has no loading button. Its fields go as separate positional
     * arguments, so their order must match the service method: asunto, message, recipient, header
     * image, footer URL, advisor name, phone, email.
     */
    fun enviarVideo( txtCorreo: String,
                     asunto: String,
                     mensaje: String,
                     applicationContext: Context){

        val sharedPreferences = applicationContext.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        Log.e("infoAsesor", "infoAsesor")

        var msg2 = mensaje

        val asesor = sharedPreferences.getString("nombre", "")!!
        val celular = sharedPreferences.getString("celular", "")!!
        val email = sharedPreferences.getString("email", "")!!

        // mensaje, usually the video link, is placed between a fixed greeting and a fixed closing,
        // each separated by <br> so the line breaks show in an HTML email.
        msg2 = "¡Hola Carlos ! Te comparto la liga de nuestro video de Torre Central:<br>" + msg2 + " <br>Quedo a tus órdenes para cualquier pregunta o si necesitas más información. Saludos, <br>"

        val apiService = ConfiguracionRetrofit().getApiService()
        apiService.enviarVideo(asunto, msg2, txtCorreo, "http://media.example/firma/body2.jpg",
                "www.company.example",
                asesor,celular,
                email).enqueue(object : Callback<Respuesta> {
            // Shows the sent or not-sent string according to isSuccessful, the same as the other
            // two methods.
            override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {


                Log.e("Ok", "ok")

                Toast.makeText(applicationContext, applicationContext.getString(if (response.isSuccessful) R.string.mensaje_correo_enviado else R.string.mensaje_correo_no_enviado) ?: "Correo enviado satisfactoriamente", Toast.LENGTH_SHORT).show()

            }

            override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                Log.e("fail", "fail"+ t)
                Toast.makeText(applicationContext, applicationContext.getString(R.string.mensaje_correo_no_enviado) ?: "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }
        })

    }


    /**
     * Builds the same multipart layout as enviarCorreo2 but posts through enviarCroquis, requires
     * a non-null context and takes no button.
     */
    fun enviarCroquis( fileUri: File,
                       txtCorreo: String,
                       asunto: String,
                       mensaje: String,
                       applicationContext: Context){
        Log.e("fileUri", fileUri.path.toString())

        val sharedPreferences = applicationContext.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        val apiService = ConfiguracionRetrofit().getApiService()

        val file = prepareFilePart("attachment", fileUri)
        val correo = createPartFromString(txtCorreo)
        val asuntoC = createPartFromString(asunto)
        val mensajeC = createPartFromString(mensaje)
        val imagenHeader = createPartFromString("http://media.example/firma/body2.jpg")
        val url = createPartFromString("www.company.example")

        val asesor = createPartFromString(sharedPreferences.getString("nombre", "")!!)
        val celular = createPartFromString(sharedPreferences.getString("celular", "")!!)

        val email = createPartFromString(sharedPreferences.getString("email", "")!!)


        // Same eight field names as enviarCorreo2. The two maps are built separately, so a key
        // renamed in one method is not changed in the other.
        val map : HashMap<String, RequestBody> = HashMap()

        map.put("asunto", asuntoC)
        map.put("mensaje", mensajeC)
        map.put("correo", correo)
        map.put("nombre_asesor", asesor)
        map.put("email_asesor", email)
        map.put("telefono_asesor", celular)
        map.put("imagen_header", imagenHeader)
        map.put("url_footer", url)


        apiService.enviarCroquis(map, file).enqueue(object : Callback<Respuesta> {

            override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {

                Log.e("Ok", "ok")

                Toast.makeText(applicationContext, applicationContext.getString(if (response.isSuccessful) R.string.mensaje_correo_enviado else R.string.mensaje_correo_no_enviado) ?: "Correo enviado satisfactoriamente", Toast.LENGTH_SHORT).show()

            }

            override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                Log.e("fail", "fail"+ t)
                Toast.makeText(applicationContext, applicationContext.getString(R.string.mensaje_correo_no_enviado) ?: "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }
        })

    }
}
