/*
 * Builds a five-page landscape PDF quotation for a parking space, then either shares the file or
 * emails it to the customer. generarPDF creates the page renderers: two anonymous
 * AbstractViewRenderer subclasses that fill their layouts from the method's own parameters, and
 * three separate page classes that receive the remaining data. The pages are added in order to a
 * pdfmyxml PdfDocument, which is configured and then started with createPdf. The finished file
 * arrives later through the Callback, where the compartir flag picks sharing or email, and onError
 * shows a toast.
 */
package secciones.estacuinamiento.cotizacion_est

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.droidbond.loadingbutton.LoadingButton
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File
import java.io.FileInputStream

import modelo.Asesor
import modelo.CuentaBancaria
import modelo.ImagenCotizacion
import modelo.Prototipo
import modelo.Ubicacion

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import secciones.disponibilidad.cotizacion.AdapterEsquemas
import utilerias.EnviarAProspecto

import utilerias.Utilerias

class EstacionamientoCotPDF{
    /**
     * Nothing is returned. The method ends once generation has started, and every parameter is
     * captured by the page closures and the callback, so all of them must stay usable until
     * onComplete or onError runs.
     */
    fun generarPDF(compartir: Boolean, applicationContext: Context, cotizadorEstacionamiento: Activity, nombreCte: String, objAsesor: Asesor, objCuentaBancaria: CuentaBancaria, desarrollo: String, imagenesCotizacion: ImagenCotizacion?, adapterEsquemas: AdapterEsquemas, torre: String, estacionamiento: String, telCte:CharSequence, correoCte: CharSequence, precioLista: Double, precioFinal: Double, fechaEntrega: CharSequence, proto: Prototipo?, ubicacion: Ubicacion?, nivel: String, bitmap: Bitmap, unidadRelacionada:String?, nombreProto:String?, status: String?, precio: String?, btnEnviarCorreo: LoadingButton){
        val pagina1=EstacionamientoCotPDFPage1(
            applicationContext,
            applicationContext,
            R.layout.pagina1pdf
        )
        // initView runs when the library inflates this layout, not when the object is built. The
        // greeting inserts nombreCte through a formatted string resource.
        val pagina2=object : AbstractViewRenderer(applicationContext, R.layout.pagina2pdf) {
            override fun initView(view:View){
                val imgPortada = view.findViewById<ImageView>(R.id.imgPortadaCot)
                val msjEstimado = view.findViewById<TextView>(R.id.lblEstimado)
                val lblPropuesta = view.findViewById<TextView>(R.id.lblPropuesta)
                msjEstimado.text = applicationContext.getString(R.string.mensaje_estimado, nombreCte)
                //Imagen de portada PDF
                val objImagenPortada = imagenesCotizacion?.let {
                    Utilerias().consultaBD(
                        it.imagenPortada
                    )
                }
                //Asigno y Configuro imagenes
                if(objImagenPortada != null){
                    // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
                    // setImageBitmap(null) then clears the image instead of throwing.
                    imgPortada.setImageBitmap(BitmapFactory.decodeFile(File(objImagenPortada.path).absolutePath))
                }
                // Only the adviser and bank-account fields come from parameters. The deposit and
                // cancellation amounts are fixed in this text.
                lblPropuesta.text = ("\n" +
                        "A continuación te presento las propuestas de inversion en Grupo Ejemplo ${desarrollo}.\n" +
                        "\n" +
                        "Cualquier duda o comentario estoy a sus órdenes."+
                        "\n\n${objAsesor.nombre}\n" +
                        "Cel: ${objAsesor.celular}\n" +
                        "Correo: ${objAsesor.email}"+
                        "\n\n" +
                        "Para apartar un departamento:\n" +
                        "Depósito de $50,000.00 pesos\n" +
                        "y los datos bancarios son:\n" +
                        "\n" +
                        "Banco: ${objCuentaBancaria.banco}\n" +
                        "\n" +
                        "Títular: ${objCuentaBancaria.titular}\n" +
                        "Cuenta: ${objCuentaBancaria.referencia}\n" +
                        "Clabe: ${objCuentaBancaria.clabe}\n" +
                        "\n" +
                        "Favor de enviar copia del comprobate via correo a:\n" +
                        "Correo: ventas@grupoejemplo.example\n" +
                        "Cc: ventas@grupoejemplo.example\n\n" +
                        "*En caso de cancelación se aplicará cargo por gastos administrativos de $5,000.00\n" +
                        "").trimMargin()
            }
        }
        val pagina3=object : AbstractViewRenderer(applicationContext, R.layout.pagina3pdfest) {
            override fun initView(view:View){
                //Broches
                val lblDesarrollo = view.findViewById<TextView>(R.id.lblDesarrollo)
                val lblNombreTorre = view.findViewById<TextView>(R.id.lblNombreTorre)
                val lblDpto = view.findViewById<TextView>(R.id.lblDpto)
                val lblFechaEntrega = view.findViewById<TextView>(R.id.lblFechaEntrega)
                val lblPrecioLista = view.findViewById<TextView>(R.id.lblPrecioLista)
                val lblPrecioFinal = view.findViewById<TextView>(mx.valrofen.origina.R.id.lblPrecioFinal)
                val lblNombreCte = view.findViewById<TextView>(R.id.lblNombreCte)
                val lblTelefonoCte = view.findViewById<TextView>(R.id.lblTelefonoCte)
                val lblCorreoCte = view.findViewById<TextView>(R.id.lblCorreoCte)
                val lblNivel = view.findViewById<TextView>(R.id.lblNivel)
                //Recycler Esquemas
                val recyclerEsquemas = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)

                //linearLayout manager para el recycler view de los esquemas
                recyclerEsquemas?.layoutManager = LinearLayoutManager(applicationContext)
                // This is the caller's own adapter instance, so whatever data it holds when this
                // page is inflated is what appears in the PDF.
                recyclerEsquemas?.adapter = adapterEsquemas
                lblDesarrollo.text = desarrollo
                lblNombreTorre.text = torre
                lblDpto.text = estacionamiento
                lblNivel.text = nivel
                lblNombreCte.text = nombreCte
                lblTelefonoCte.text = telCte
                lblCorreoCte.text = correoCte
                // The Double is printed with its default toString, so 1500000.0 appears as
                // "1500000.0", with no currency sign or thousands separators.
                lblPrecioLista.text = "${precioLista}"
                lblPrecioFinal.text = "${precioFinal}"
                lblFechaEntrega.text = fechaEntrega

            }
        }
        // Page 4 is the only page that receives the caller's bitmap and the related-unit, status
        // and price strings.
        val pagina4=EstacionamientoCotPDFPage4( unidadRelacionada, status, precio, nombreProto, bitmap, objCuentaBancaria, objAsesor, imagenesCotizacion, proto,
            applicationContext, applicationContext, R.layout.pagina4pdf_est
        )
        val pagina5=EstacionamientoCotPDFPage5(
            ubicacion,
            applicationContext,
            applicationContext,
            R.layout.pagina5pdf
        )
        //PDF Document
        pagina1.setReuseBitmap(true)

        val renderer= PdfDocument(applicationContext)

        // The order of addPage calls is the page order in the finished document.
        renderer.addPage(pagina1)
        renderer.addPage(pagina2)
        renderer.addPage(pagina3)
        renderer.addPage(pagina4)
        renderer.addPage(pagina5)

        // The render size is paired with landscape A4 mode below, so the two settings must be
        // changed together.
        renderer.setRenderWidth(2115)
        renderer.setRenderHeight(1500)
        renderer.setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
        renderer.setProgressTitle(R.string.titulo)
        renderer.setProgressMessage(R.string.subtitulo)
        renderer.setFileName("Cotización")
        // The generated file is written to the app-specific external files directory, under the
        // name set above.
        renderer.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        renderer.setInflateOnMainThread(false)
        renderer.setListener(object : PdfDocument.Callback {
            // Receives the generated PDF. Both branches below work with this file.
            override fun onComplete(file: File) {
                //esta función regresa el archivo pdf generado en la varibale file, para que sea enviado por correo u otro medio
                if(compartir){
                    // The copy goes to the public Downloads folder under a fixed name, so each
                    // share replaces the previous Cotización.pdf there.
                    val file2= File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Cotización" + ".pdf")
                    val entrada = FileInputStream(file)
                    Log.e("firstAudio", file2.toString())
                    FileUtils.copyInputStreamToFile(entrada, file2)

                    // The authority is the package name. It must match a provider declared in the
                    // manifest whose paths cover the Downloads folder, or getUriForFile throws
                    // IllegalArgumentException.
                    val uriPdfPath = FileProvider.getUriForFile(applicationContext, applicationContext.packageName, file2)
                    val pdfIntent = Intent(Intent.ACTION_SEND)
                    pdfIntent.type = "application/pdf"
                    pdfIntent.putExtra(Intent.EXTRA_STREAM, uriPdfPath)
                    pdfIntent.putExtra(Intent.EXTRA_TEXT, "Cotización")
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    // The chooser is started from the activity rather than the application
                    // context, so no FLAG_ACTIVITY_NEW_TASK is needed.
                    cotizadorEstacionamiento.startActivity(Intent.createChooser(pdfIntent, "Compartir Cotización"))
                }else{
                    // The loading state starts only here, after the PDF exists. The button is then
                    // passed to enviarCorreo2.
                    btnEnviarCorreo.showLoading()
                    val enviarCotCorreo = EnviarAProspecto()
                    // The recipient is the customer email as typed. The subject is formatted from
                    // nombreProto, so a null prototype name appears as the text "null".
                    val correoDestino: String = correoCte.toString()
                    val cuerpoCorreo: String = applicationContext.resources.getString(R.string.mensaje_cotizacion, desarrollo)
                    val asuntoCorreo: String = applicationContext.resources.getString(R.string.mensaje_cotizacion_unidad, nombreProto)
                    enviarCotCorreo.enviarCorreo2(file, correoDestino, asuntoCorreo, cuerpoCorreo, btnEnviarCorreo, applicationContext)
                }

            }
            override fun onError(e: Exception) {
                // Only a toast is shown. The email button was never put into loading on this path,
                // because showLoading runs only in onComplete.
                Toast.makeText(applicationContext, R.string.error_generar_pdf, Toast.LENGTH_LONG).show()
            }
        })
        // Generation starts here against the activity, and its result is delivered only to the
        // listener set above.
        renderer.createPdf(cotizadorEstacionamiento)
    }

}
