/*
 * Builds a five-page landscape quotation PDF for one unit and then either shares the file or
 * emails it to the client. generarPDF creates one view renderer per page. Pages 1 and 5 come from
 * separate renderer classes. Pages 2 to 4 are anonymous renderers whose initView fills their
 * layouts from the captured parameters. The renderers are added to a PdfDocument in page order,
 * the document is configured and a listener is set, and createPdf starts the generation. The
 * finished file or the error reaches that listener, not the code after createPdf. Nothing is
 * stored between calls; every value comes from the parameters.
 */
package secciones.disponibilidad.cotizacion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import modelo.Asesor
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.ImagenCotizacion
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import secciones.estacuinamiento.cotizacion_est.EstacionamientoCotPDFPage1
import secciones.estacuinamiento.cotizacion_est.EstacionamientoCotPDFPage5
import utilerias.EnviarAProspecto
import utilerias.Utilerias

/**
 * Holds no fields, so every generarPDF call builds its own renderers and document, and calls do
 * not share state.
 */
class CotizacionOriginaPDF {

    /**
     * When compartir is true the finished file goes to the system share chooser; when false
     * it is emailed to correoCte with btnEnviarCorreo showing progress.
     */
    fun generarPDF(compartir: Boolean, applicationContext: Context, activity: Activity, nombreCliente: String, imagenesCotizacion: ImagenCotizacion?, desarrollo: String, asesor: Asesor,
                   cuenta: CuentaBancaria, adapterEsquemas: AdapterEsquemasTablet, torre: String, dpto: String, nombreCte: String, telefonoCte: String, correoCte: String,
                   precioLista: String, precioFinal: String, fechaEngrega: String, bitmap: Bitmap?, prototipo: Prototipo, desarrolloSeleccionado: DesarrolloDetalle,
                   adapterEspecificaciones: AdapterEspecificaciones?, btnEnviarCorreo: LoadingButton, unidadActual: UnidadDetalle, density: Float, isTabletDevice: Boolean, totalMeses: Int, diasVigencia: Int?) {

        Log.e("wawawaw", "vamos a crear el pdf")

        // The application context is passed twice, together with the page-1 layout; this page's
        // content is set inside that class.
        val page1 = EstacionamientoCotPDFPage1(applicationContext,applicationContext, R.layout.pagina1pdf)

        // initView receives the inflated root of pagina2pdf and reads the parameters captured from
        // generarPDF, so the values used are the ones passed to this call.
        val page2: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.pagina2pdf) {

            override fun initView(rootView: View) {

                val imgPortada = rootView.findViewById<ImageView>(R.id.imgPortadaCot)
                val lblEstimado = rootView.findViewById<TextView>(R.id.lblEstimado)

                lblEstimado.text = applicationContext.getResources().getString(R.string.mensaje_estimado, nombreCliente);

                val lblPropuesta = rootView.findViewById<TextView>(R.id.lblPropuesta)

                // Only phones at density 3.0 or higher get 10sp text. A phone at 2.75 keeps the
                // layout sizes, a phone at 3.0 shrinks, and a tablet never shrinks at any density.
                if(!isTabletDevice && density >= 3.0){
                    lblPropuesta.textSize = 10F
                    lblEstimado.textSize = 10F
                }



                // The cover is replaced only when imagenesCotizacion and the record found for
                // imagenPortada are both non-null; otherwise the layout's own image stays. If
                // decodeFile cannot read the path it returns null, and the ImageView is cleared.
                if(imagenesCotizacion != null){
                    val bd = Utilerias().consultaBD(imagenesCotizacion.imagenPortada)

                    if(bd != null){
                        val imgFile = File(bd.path)
                        val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)

                        imgPortada.setImageBitmap(myBitmap)

                    }
                }

                // trimIndent strips the common leading indentation and the blank first and last
                // lines, so every line inside must keep the same indent. "$50,000.00" and
                // "$5,000.00" stay literal because a $ followed by a digit starts no template,
                // while $desarrollo and the ${...} parts are substituted.
                lblPropuesta.text = """
                    A continuación te presento las propuestas de inversion en Valdoro $desarrollo.

                    Cualquier duda o comentario estoy a sus órdenes.

                    ${asesor.nombre}
                    Cel: ${asesor.celular}
                    Correo: ${asesor.email}

                    Para apartar un departamento:
                    Depósito de $50,000.00 pesos
                    y los datos bancarios son:
                    
                    Banco: ${cuenta.banco}
                    
                    Títular: ${cuenta.titular}
                    Cuenta: ${cuenta.referencia}
                    Clabe: ${cuenta.clabe}
                    
                    Favor de enviar copia del comprobate via correo a:
                    Correo: ventas@empresa.example
                    Cc: ventas@empresa.example
                    
                    *En caso de cancelación se aplicará cargo por gastos administrativos de $5,000.00
                """.trimIndent()


            }
        }

        val page3: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.pagina3pdf) {

            override fun initView(rootView: View) {

                val lblFecha = rootView.findViewById<TextView>(R.id.lblFecha)
                val lblVigencia = rootView.findViewById<TextView>(R.id.lblVigencia)
                val lblDesarrollo = rootView.findViewById<TextView>(R.id.lblDesarrollo)
                val lblNombreTorre = rootView.findViewById<TextView>(R.id.lblNombreTorre)
                val lblDpto = rootView.findViewById<TextView>(R.id.lblDpto)
                val lblFechaEntrega = rootView.findViewById<TextView>(R.id.lblFechaEntrega)
                val lblPrecioLista = rootView.findViewById<TextView>(R.id.lblPrecioLista)
                // These two ids come from mx.valrofen.origina.R, not from the imported R.
                val lblPrecioFinal = rootView.findViewById<TextView>(mx.valrofen.origina.R.id.lblPrecioFinal)
                val lblNombreCte = rootView.findViewById<TextView>(R.id.lblNombreCte)
                val lblTelefonoCte = rootView.findViewById<TextView>(R.id.lblTelefonoCte)
                val lblCorreoCte = rootView.findViewById<TextView>(R.id.lblCorreoCte)
                val lblMensualidades = rootView.findViewById<TextView>(mx.valrofen.origina.R.id.lblMensualidades)

                // The label is hidden when totalMeses is zero or negative; for example, 0 hides it
                // and 12 leaves it visible. Its text is never set here, so when shown it keeps the
                // layout's text.
                if(totalMeses <= 0){
                    lblMensualidades.visibility = View.GONE
                }

                // The safe calls below skip the list if the layout has no such RecyclerView. The
                // adapter is attached as given, so the rows are whatever adapterEsquemas holds
                // when this page is rendered.
                val recyclerEsquemasPDF = rootView.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)


                // The same phone-density rule as page 2 applies, covering both the fixed captions
                // and the value labels.
                if(!isTabletDevice && density >= 3.0) {
                    val textView28 = rootView.findViewById<TextView>(R.id.textView28)
                    val textView29 = rootView.findViewById<TextView>(R.id.textView29)
                    val textView30 = rootView.findViewById<TextView>(R.id.textView30)
                    val textView31 = rootView.findViewById<TextView>(R.id.textView31)
                    val textView32 = rootView.findViewById<TextView>(R.id.textView32)
                    val textView33 = rootView.findViewById<TextView>(R.id.textView33)
                    val textView40 = rootView.findViewById<TextView>(R.id.textView40)
                    val textView41 = rootView.findViewById<TextView>(R.id.textView41)
                    val textView42 = rootView.findViewById<TextView>(R.id.textView42)


                    textView28.textSize = 10F
                    textView29.textSize = 10F
                    textView30.textSize = 10F
                    textView31.textSize = 10F
                    textView32.textSize = 10F
                    textView33.textSize = 10F
                    textView40.textSize = 10F
                    textView41.textSize = 10F
                    textView42.textSize = 10F

                    lblDesarrollo.textSize = 10F
                    lblNombreTorre.textSize = 10F
                    lblDpto.textSize = 10F
                    lblFechaEntrega.textSize = 10F
                    lblPrecioLista.textSize = 10F
                    lblPrecioFinal.textSize = 10F
                    lblNombreCte.textSize = 10F
                    lblTelefonoCte.textSize = 10F
                    lblCorreoCte.textSize = 10F
                }

                recyclerEsquemasPDF?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEsquemasPDF?.adapter = adapterEsquemas

                lblDesarrollo.text = desarrollo
                lblNombreTorre.text = torre
                // The unit shows unidadActual.nombreComercial; the dpto parameter is not used on
                // this page.
                lblDpto.text = unidadActual.nombreComercial
                lblNombreCte.text = nombreCte
                lblTelefonoCte.text = telefonoCte
                lblCorreoCte.text = correoCte
                lblPrecioLista.text = precioLista
                lblPrecioFinal.text = precioFinal
                lblFechaEntrega.text = fechaEngrega

                // Both date lines are filled only when diasVigencia is non-null; otherwise
                // lblFecha and lblVigencia keep the layout's text.
                if(diasVigencia != null){

                    // No Locale is passed, so the month name follows the device's default locale.
                    // The one format object serves both the issue date and the validity date.
                    val dateFormat = SimpleDateFormat("MMMM d, yyyy")
                    val currentDate = Date()

                    lblFecha.text = applicationContext.getString(R.string.cotizador_pdf_lugar) + ", "  + dateFormat.format(currentDate)

                    // Fecha de vigencia: hoy más los días de vigencia
                    val cal = Calendar.getInstance()
                    // Calendar.add rolls over month and year ends. For example, today plus 15 days
                    // near the end of a month lands in the next month. A negative value would move
                    // the date back.
                    cal.add(Calendar.DATE, diasVigencia)

                    lblVigencia.text = applicationContext.getString(R.string.cotizador_vigencia) + " " + dateFormat.format(cal.time)

                }





            }
        }

        // Fills the bank account, the advisor's contact, the prototype summary and three images,
        // and attaches the specifications list.
        val page4: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.pagina4pdf) {

            override fun initView(rootView: View) {

                val lblReferencia = rootView.findViewById<TextView>(R.id.lblReferencia)
                val lblBanco = rootView.findViewById<TextView>(R.id.lblBanco)
                val lblClabe = rootView.findViewById<TextView>(R.id.lblClabe)
                val lblTitular = rootView.findViewById<TextView>(R.id.lblTitular)
                val lblNombreAsesor = rootView.findViewById<TextView>(R.id.lblNombreAsesor)
                val lblCelAsesor = rootView.findViewById<TextView>(R.id.lblCelAsesor)
                val lblCorreoAsesor = rootView.findViewById<TextView>(R.id.lblCorreoAsesor)

                val imgCotizacion: ImageView = rootView.findViewById(R.id.imgCotizacion)
                val imgProto: ImageView = rootView.findViewById(R.id.imgProto)

                val recyclerEspecificaciones = rootView.findViewById<RecyclerView>(R.id.recyclerEspecificaciones)

                val imgImagenesPDF = rootView.findViewById<ImageView>(R.id.imgImagenesPDF)


                // The same phone-density rule as the earlier pages shrinks the bank, advisor and
                // caption labels to 10sp.
                if(!isTabletDevice && density >= 3.0) {

                    val textView26 = rootView.findViewById<TextView>(R.id.textView26)
                    val lblReferencia = rootView.findViewById<TextView>(R.id.lblReferencia)
                    val lblBanco = rootView.findViewById<TextView>(R.id.lblBanco)
                    val lblClabe = rootView.findViewById<TextView>(R.id.lblClabe)
                    val lblTitular = rootView.findViewById<TextView>(R.id.lblTitular)

                    val textView27 = rootView.findViewById<TextView>(R.id.textView27)

                    textView27.textSize = 10F
                    lblReferencia.textSize = 10F
                    lblBanco.textSize = 10F
                    lblClabe.textSize = 10F
                    lblTitular.textSize = 10F
                    lblNombreAsesor.textSize = 10F
                    lblCelAsesor.textSize = 10F
                    lblCorreoAsesor.textSize = 10F




                    textView26.textSize = 10F
                    lblReferencia.textSize = 10F
                    lblClabe.textSize = 10F
                    lblTitular.textSize = 10F
                    lblBanco.textSize = 10F

                }


                // The caller's bitmap is drawn only when it is non-null; otherwise imgImagenesPDF
                // keeps the layout's image.
                if(bitmap != null){
                    imgImagenesPDF.setImageBitmap(bitmap)
                }


                val lblNombrePrototipo = rootView.findViewById<TextView>(R.id.lblNombrePrototipo)
                val lblTotalMts = rootView.findViewById<TextView>(R.id.lblTotalMts)

                lblNombrePrototipo.text = prototipo.nombreComercial

                val mts = prototipo.metrajes

                // The area line is written only when metrajes is non-null. For example, an
                // areaTotal of 85 gives "Metros totales: 85 m2".
                if(mts != null){
                    lblTotalMts.text = "Metros totales: ${mts.areaTotal} m2"
                }


                lblReferencia.text = cuenta.referencia
                lblBanco.text = cuenta.banco
                lblClabe.text = cuenta.clabe
                lblTitular.text = cuenta.titular

                lblNombreAsesor.text = asesor.nombre
                lblCelAsesor.text = asesor.celular
                lblCorreoAsesor.text = asesor.email


                // The building image comes from desarrolloSeleccionado.imagenesCotizacion, not
                // from the imagenesCotizacion parameter used for page 2's cover.
                if (desarrolloSeleccionado.imagenesCotizacion != null) {

                    val bd = Utilerias().consultaBD(desarrolloSeleccionado.imagenesCotizacion!!.imagenEdificio)

                    if(bd != null){
                        val imgFile = File(bd.path)
                        val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                        imgCotizacion.setImageBitmap(myBitmap)
                    }
                }

                // The prototype image is looked up by imagenRef with no check on the prototype; as
                // with the other images, it is set only when a record with a path comes back.
                val bd = Utilerias().consultaBD(prototipo.imagenRef)

                if(bd != null){
                    val imgFile = File(bd.path)
                    val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                    imgProto.setImageBitmap(myBitmap)
                }

                // A null adapterEspecificaciones leaves the list attached but empty.
                recyclerEspecificaciones?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEspecificaciones?.adapter = adapterEspecificaciones
            }
        }

        // The development's ubicacion is passed to the page-5 renderer along with the page-5
        // layout.
        val page5 = EstacionamientoCotPDFPage5(desarrolloSeleccionado.ubicacion, applicationContext,applicationContext, R.layout.pagina5pdf)

        Log.e("COTA", "dirrr 4")


        // Only page1 is given setReuseBitmap(true); the other pages keep the library's default.
        page1.setReuseBitmap(true)

        val pdfDocument = PdfDocument(applicationContext)

        // Pages are added in this order, and this order is the page order of the PDF.
        pdfDocument.addPage(page1)
        pdfDocument.addPage(page2)
        pdfDocument.addPage(page3)
        pdfDocument.addPage(page4)
        pdfDocument.addPage(page5)


        Log.e("COTA", "dirrr 5")
        // The ratio 2115:1500 (about 1.41) matches A4 landscape, 297:210 (about 1.414), so the
        // rendered views fit the landscape page set below.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(1500)


        pdfDocument.setOrientation(PdfDocument.A4_MODE.LANDSCAPE)
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Cotizacion")

        // The generated file is named "Cotizacion" and saved in the app-specific external files
        // directory; the share branch copies it elsewhere afterwards.
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        // Views are not inflated on the main thread, so the initView code above must not depend on
        // running on it.
        pdfDocument.setInflateOnMainThread(false)


        // onComplete receives the generated file, and the compartir flag picks one of the two
        // branches.
        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                if(compartir) {

                    Log.e("oncomplete", file.toString())

                    // implicit intent para enviar el pdf a cualquier app que tenga el usuario como whatsapp


                    Log.e("compart", "irrrrrr")

                    // The copy always goes to the public Downloads folder as Cotizacion.pdf.
                    // copyInputStreamToFile overwrites any earlier copy and closes the input
                    // stream when it finishes.
                    val destFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + "Cotizacion" + ".pdf" )

                    val inputStream = FileInputStream(file)
                    Log.e("firstAudio", destFolder.toString())

                    FileUtils.copyInputStreamToFile(inputStream, destFolder)

                    // The FileProvider authority is the package name. The manifest provider must
                    // use that authority, and its paths must cover this Downloads file; otherwise
                    // getUriForFile throws IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(applicationContext, applicationContext.packageName, destFolder)

                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the app the user picks open the content URI without any
                    // storage permission of its own.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sharingIntent.type = "application/pdf"

                    val shareIntent = Intent.createChooser(sharingIntent, "Compartir Cotización")

                    // NEW_TASK is required because the chooser is started from the application
                    // context rather than from the activity.
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(shareIntent)
                    Log.e("el_file", "fin")

                }else {

                    // The bedroom count falls back to "Sin" when caracteristicas or recamaras is
                    // null. The plural is used unless the count is exactly 1. For example, 1 gives
                    // "1 recamara", 3 gives "3 recamaras", and a missing value gives "Sin
                    // recamaras".
                    var subject = "${desarrolloSeleccionado.nombre} - Cotización departamento ${unidadActual.nombreComercial}, ${prototipo.caracteristicas?.recamaras ?: "Sin"} ${if(prototipo.caracteristicas != null && prototipo.caracteristicas!!.recamaras == 1){"recamara"} else "recamaras"}"

                    // The raw string is not trimmed, so its indentation and newlines are sent as
                    // they are; the visible line breaks are marked with <br> tags.
                    val mensajex = """            ¡Hola $nombreCliente! <br> <br>
            
            Agradecemos tu interés en ${desarrolloSeleccionado.nombre}. <br> <br>
            
            Adjunto encontrarás la cotización para la unidad de tu interés: ${unidadActual.nombreComercial} <br> <br>
            
            Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br> <br>"""

                    // The button shows loading before the send. This method never hides it again,
                    // and the button is handed to enviarCorreo2 along with the file.
                    btnEnviarCorreo.showLoading()

                    EnviarAProspecto().enviarCorreo2(file, correoCte, subject, mensajex, btnEnviarCorreo, applicationContext)


                }

            }

            // Failures are logged and told to the user; btnEnviarCorreo is not touched here.
            override fun onError(e: Exception?) {
               // e may be null, in which case the template logs "null".
               Log.e("error ","error al generar pdf $e")
               Toast.makeText(applicationContext, R.string.error_generar_pdf, Toast.LENGTH_LONG).show()
            }
        })


        // createPdf is the only call that takes the activity. The listener must already be set at
        // this point, because the result is delivered only through it.
        pdfDocument.createPdf(activity)



    }



}
