package secciones.disponibilidad.cotizacion2

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.droidbond.loadingbutton.LoadingButton
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import modelo.CuentaBancaria
import modelo.EsquemasResumen
import modelo.MediaBD
import mx.valrofen.R
import org.apache.commons.io.FileUtils
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.cotizacion.AdapterEsquemasCorasol
import utilerias.EnviarAProspecto as EnviarCotizacionCorreo
import utilerias.Utilerias

class Cotizacion2 : ActivityDesarrollo(), DialogRecuperarCotizacion.ContactsAdapterListener {

    lateinit var btnEnviarCorreo: LoadingButton
    lateinit var imgProto: ImageView
    lateinit var lblMensualidades: TextView

    var precioLista: Double = 0.0
    var precioFinal: Double = 0.0
    var arrayEsquemas = ArrayList<EsquemasResumen>()
    var cuentaBancaria: CuentaBancaria? = null




    /**
     * Builds a two-page quote PDF (pricing and unit details, then payment and document
     * requirements) and, once it is written, either shares it (compartir = true) or emails it to
     * the address in txtCorreoCte.
     */
    private fun pdfCorasol(compartir: Boolean) {

        // Page one. The fields are read from the spinners, txtNombreCte and the class fields when
        // the library inflates the page, not when this object is created.
        val pageRendererPDF = object : AbstractViewRenderer(applicationContext, R.layout.corasol1) {

            override fun initView(view: View) {

                val vista = ArrayList<TextView>()
                val lblEstimado: TextView = view.findViewById(R.id.lblEstimado)
                val lblFecha: TextView = view.findViewById(R.id.lblFecha)
                val lblVigencia: TextView = view.findViewById(R.id.lblVigencia)
                val lblTextoCot: TextView = view.findViewById(R.id.lblTextoCot)
                val txtEsquemasPago: TextView = view.findViewById(R.id.txtEsquemasPago)
                val lblEsquemax: TextView = view.findViewById(R.id.lblEsquemax)
                val lblDctos: TextView = view.findViewById(R.id.lblDctos)
                val lblPrecioF: TextView = view.findViewById(R.id.lblPrecioF)
                val lblEnganch: TextView = view.findViewById(R.id.lblEnganch)
                val lblDiferidi: TextView = view.findViewById(R.id.lblDiferidi)
                val lblMensualidades: TextView = view.findViewById(mx.valrofen.origina.R.id.lblMensualidades)
                val lblEscritura: TextView = view.findViewById(R.id.lblEscritura)
                val lblInfoD: TextView = view.findViewById(R.id.lblInfoD)
                val lblPrototipoPDF: TextView = view.findViewById(R.id.lblPrototipoPDF)
                val lblEspeci: TextView = view.findViewById(R.id.lblEspeci)
                val lblMetros: TextView = view.findViewById(R.id.lblMetros)
                val lblInfoDpto: TextView = view.findViewById(R.id.lblInfoDpto)
                val imgProto: ImageView = view.findViewById(R.id.imgProto)
                val lblImportant: TextView = view.findViewById(R.id.lblImportant)

                txtEsquemasPago.text = getString(R.string.cotizador_esquemas_pago)
                lblEsquemax.text = getString(R.string.cotizador_esquemas)
                lblDctos.text = getString(R.string.cotizador_descuento)
                lblPrecioF.text = getString(R.string.cotizador_precio_final)
                lblEnganch.text = getString(R.string.cotizador_enganche)
                lblDiferidi.text = getString(R.string.cotizador_diferido)
                lblEscritura.text = getString(R.string.cotizador_escrituracion)
                lblInfoD.text = getString(R.string.cotizador_informacion_depto)
                lblEspeci.text = getString(R.string.cotizador_especificaciones)

                vista.add(lblFecha)
                vista.add(lblVigencia)
                vista.add(txtEsquemasPago)
                vista.add(lblMensualidades!!)
                vista.add(lblEsquemax)
                vista.add(lblDctos)
                vista.add(lblDiferidi)
                vista.add(lblEscritura)
                vista.add(lblPrecioF)
                vista.add(lblEnganch)
                vista.add(lblEspeci)

                // lblTitular, lblReferencia, lblBanco, lblClabe and the asesor labels go through
                // setTipoLetra twice on page two, light and then bold. Keep that order if the
                // later call is meant to decide their font.
                Utilerias().setTipoLetra(vista,"Noteworthy-Lt.ttf",applicationContext)
                vista.clear()


                vista.add(lblEstimado)
                vista.add(lblTextoCot)
                vista.add(lblInfoD)
                vista.add(lblImportant)


                Utilerias().setTipoLetra(vista,"Montserrat-Regular.ttf",applicationContext)
                vista.clear()

                vista.add(lblPrototipoPDF)

                Utilerias().setTipoLetra(vista,"Montserrat-Bold.ttf",applicationContext)



                // Needs prototipo.imagenRef.idMedia to be non-null. When no MediaBD row matches,
                // imgProto keeps whatever the layout gives it.
                val mediaRef = Realm.getDefaultInstance()
                    .where(MediaBD::class.java)
                    .equalTo("id",prototipo!!.imagenRef!!.idMedia!!)
                    .findFirst()

                if(mediaRef != null) {
                    val path = mediaRef.path
                    val file = File(path)
                    // decodeFile returns null for a missing or unreadable file, so the image view
                    // is then set to no bitmap.
                    val bitMapPrototipo = BitmapFactory.decodeFile(file.absolutePath)
                    imgProto.setImageBitmap(bitMapPrototipo)
                }


                // nombreComercial wins over nombre, and the literal word "Prototipo" is swapped
                // for the localized string.
                val nombrePrototipoString = (prototipo!!.nombreComercial ?: prototipo!!.nombre).replace("Prototipo", getString(R.string.cotizador_prototipo))

                lblPrototipoPDF!!.text = nombrePrototipoString

                // Inform Text ********
                lblEstimado!!.text = getString(R.string.cotizador_pdf_estimado) + " " + txtNombreCte!!.text
                // The pattern has no explicit locale, so the month name follows the device's
                // default locale. The same formatter is reused for the validity date.
                val formato = SimpleDateFormat("MMMM d, yyyy")
                lblFecha.text = getString(R.string.cotizador_pdf_lugar) + ", " + formato.format(Date())
                val calendar = Calendar.getInstance()
                // The quote stays valid for diasVigencia days from today, or 30 when the
                // development has no cotizador configuration. With 15 it shows the date 15 days
                // ahead.
                val dias = desarrolloSeleccionado!!.configuracionesCotizador?.diasVigencia ?: 30
                calendar.add(Calendar.DATE,dias)
                lblVigencia.text = getString(R.string.cotizador_vigencia) + " " + formato.format(calendar.time)

                // Leyend info
                var space = " "
                val text1 = getString(R.string.cotizador_pdf_texto1_1)

                val text2 = " " + spinnerDepartamento!!.selectedItem.toString()

                val text3 = getString(R.string.cotizador_pdf_texto1_2)

                val text4 = spinnerTorres!!.selectedItem.toString().replace("Edificio",getString(R.string.cotizador_edificio))

                val text5 = getString(R.string.cotizador_pdf_texto1_3)

                val text6 = spinnerDesarrollo!!.selectedItem.toString().replace("The Village", getString(R.string.cotizador_village)) + ":"

                val futuraLight: Typeface = Typeface.createFromAsset(assets, "montserrat-light.ttf")
                val futuraBlod: Typeface = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")

                val strTemp = SpannableString(text1)
                val strTemp2 = SpannableString(text2)
                val strTemp3 = SpannableString(text3)
                val strTemp4 = SpannableString(text4)
                val strTemp5 = SpannableString(text5)
                val strTemp6 = SpannableString(text6)

                // Each piece gets its own span instance. Setting one instance on a second range
                // moves it, so after TextUtils.concat a shared span would style only one piece.
                val custom = CustomTypefaceSpan("", futuraLight)
                val custom2 = CustomTypefaceSpan("", futuraBlod)
                val custom3 = CustomTypefaceSpan("", futuraLight)
                val custom4 = CustomTypefaceSpan("", futuraBlod)
                val custom5 = CustomTypefaceSpan("", futuraLight)
                val custom6 = CustomTypefaceSpan("", futuraBlod)

                strTemp.setSpan(custom, 0, text1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp2.setSpan(custom2, 0, text2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp3.setSpan(custom3, 0, text3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp4.setSpan(custom4, 0, text4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp5.setSpan(custom5, 0, text5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                strTemp6.setSpan(custom6, 0, text6.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Pieces alternate light and bold, joined by single spaces. text2 already starts
                // with a space, so it is preceded by two.
                val tt = TextUtils.concat(strTemp, space, strTemp2, space, strTemp3, space, strTemp4, space, strTemp5, space, strTemp6)

                lblTextoCot.text = tt

                val aviso1  = getString(R.string.cotizador_aviso_1)

                val aviso2  = getString(R.string.cotizador_aviso_2)

                val aviso3  = getString(R.string.cotizador_aviso_3)

                val aviso4  = getString(R.string.cotizador_aviso_4)

                val strTemp1 = SpannableString(aviso1)
                val custom1 = CustomTypefaceSpan("", futuraLight)
                strTemp1.setSpan(custom1, 0, aviso1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp11 = SpannableString(aviso2)
                val custom11 = CustomTypefaceSpan("", futuraBlod)
                strTemp11.setSpan(custom11, 0, aviso2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp12 = SpannableString(aviso3)
                val custom12 = CustomTypefaceSpan("", futuraLight)
                strTemp12.setSpan(custom12, 0, aviso3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val strTemp13 = SpannableString(aviso4)
                val custom13 = CustomTypefaceSpan("", futuraBlod)
                strTemp13.setSpan(custom13, 0, aviso4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


                // The configured footer is picked by idioma: "español" for "es", "ingles" for
                // anything else.
                val importantText = if (idioma == "es") {
                    desarrolloSeleccionado!!.configuracionesCotizador?.piePagina?.get("español")?.texto
                } else {
                    desarrolloSeleccionado!!.configuracionesCotizador?.piePagina?.get("ingles")?.texto
                }

                // A literal backslash-n in the configured text becomes a line break. With no
                // configuration or no entry for the language, the four avisos strings are used,
                // alternating light and bold.
                lblImportant.text = importantText?.replace("\\n","\n")
                        ?: TextUtils.concat(strTemp1, space, strTemp11, space, strTemp12, space, strTemp13)

                val metrajes = prototipo!!.metrajes
                if (metrajes != null) {
                    metrajes.setContext(baseContext)
                    val metrajesPDF = metrajes.metrajesFull

                    // metrajesFull must have at least two characters after the first "²", or the
                    // substring below throws. With no "²" at all, the prefix is empty and the
                    // first two characters are dropped.
                    val kaka = metrajesPDF.indexOf("²")

                    var areaTotal = ""
                    if (unidadActual!!.areaTerreno != null) {
                        // Land area is shown only when positive and is truncated, so 120.7 prints
                        // as "Área terreno 120  m²".
                        if (unidadActual!!.areaTerreno!! > 0) {
                            areaTotal = "Área terreno " + unidadActual!!.areaTerreno!!.toInt() + "  m²" + "\n"
                        }
                    }

                    // Puts a line break after the first "²" and drops the two characters that follow it
                    val stringJEJE = areaTotal + metrajesPDF.substring(0,kaka+1) + "\n"

                    val lapso =  metrajesPDF.length
                    val fkj = metrajesPDF.substring(kaka+3,lapso)

                    val useFullString = stringJEJE + fkj

                    // Collapses doubled breaks left by the splice into single ones.
                    lblMetros!!.text = useFullString.replace("\n\n","\n")

                    lblInfoDpto!!.text = prototipo!!.caracteristicas!!.fullName2.replace("·","")
                }

                val recyclerEsquemasPDF = view.findViewById<RecyclerView>(R.id.recyclerEsquemasPDF)

                val adapterEsquemas = AdapterEsquemasCorasol(arrayEsquemas, applicationContext,precioFinal,totalMeses.toInt(),precioLista,14)

                recyclerEsquemasPDF?.layoutManager = LinearLayoutManager(applicationContext)
                recyclerEsquemasPDF?.adapter = adapterEsquemas

                // With no monthly payments, the Mensualidades column gets weight 0. The other six
                // columns take 0.16 each (0.96 total) so the header stays aligned without it.
                if (totalMeses < 1) {
                    lblEsquemax.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblDctos.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblPrecioF.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblEnganch.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblDiferidi.layoutParams = layoutParamsWeight(54, 0.16f)
                    lblMensualidades!!.layoutParams = layoutParamsWeight(54, 0.0f)
                    lblEscritura.layoutParams = layoutParamsWeight(54, 0.16f)
                } else {
                    lblMensualidades!!.text = "$totalMeses " + getString(R.string.cotizador_mensualidades)
                }


            }
        }


        // Page two holds the bank account, the adviser's contact and the document checklists for
        // individuals and companies.
        val pageRendererPDF2 = object : AbstractViewRenderer(applicationContext, R.layout.corasol2) {

            override fun initView(view: View) {


                val vista = ArrayList<TextView>()

                val lblFisica: TextView = view.findViewById(R.id.lblFisica)
                val lblMoral: TextView = view.findViewById(R.id.lblMoral)
                val lblReferencia: TextView = view.findViewById(R.id.lblReferencia)
                val lblBanco: TextView = view.findViewById(R.id.lblBanco)
                val lblClabe: TextView = view.findViewById(R.id.lblClabe)
                val lblTitular: TextView = view.findViewById(R.id.lblTitular)
                val lblNombreAsesor: TextView = view.findViewById(R.id.lblNombreAsesor)
                val lblCelAsesor: TextView = view.findViewById(R.id.lblCelAsesor)
                val lblCallCenter: TextView = view.findViewById(R.id.lblCallCenter)
                val lblCorreoAsesor: TextView = view.findViewById(R.id.lblCorreoAsesor)
                val lblApartados: TextView = view.findViewById(R.id.lblApartados)
                val lblAse: TextView = view.findViewById(R.id.lblAse)
                val lblPerFis: TextView = view.findViewById(R.id.lblPerFis)
                val lblPerMor: TextView = view.findViewById(R.id.lblPerMor)
                val lblText: TextView = view.findViewById(R.id.lblText)
                val lblText2: TextView = view.findViewById(R.id.lblText2)
                val lblText3: TextView = view.findViewById(R.id.lblText3)
                val lblText4: TextView = view.findViewById(R.id.lblText4)
                val lblText5: TextView = view.findViewById(R.id.lblText5)

                vista.add(lblText)
                vista.add(lblText2)
                vista.add(lblReferencia)
                vista.add(lblBanco)
                vista.add(lblClabe)
                vista.add(lblTitular)
                vista.add(lblNombreAsesor!!)
                vista.add(lblCelAsesor!!)
                vista.add(lblCallCenter!!)
                vista.add(lblCorreoAsesor!!)
                vista.add(lblFisica)
                vista.add(lblMoral)


                Utilerias().setTipoLetra(vista,"montserrat-light.ttf",applicationContext)
                vista.clear()


                vista.add(lblText5)

                Utilerias().setTipoLetra(vista,"montserrat-light.ttf",applicationContext)
                vista.clear()

                vista.add(lblText3)
                vista.add(lblText4)
                vista.add(lblTitular)
                vista.add(lblReferencia)
                vista.add(lblBanco)
                vista.add(lblClabe)
                vista.add(lblNombreAsesor!!)
                vista.add(lblCelAsesor!!)
                vista.add(lblCallCenter!!)
                vista.add(lblCorreoAsesor!!)

                Utilerias().setTipoLetra(vista,"montserrat-boldok.ttf",applicationContext)
                vista.clear()

                // reference ***

                if (cuentaBancaria != null){

                    lblTitular.text = getString(R.string.cotizador_pdf_titular) + ": " + cuentaBancaria!!.titular

                    lblReferencia.text = getString(R.string.cotizador_pdf_referencia) + ": " + cuentaBancaria!!.referencia

                    lblBanco.text = getString(R.string.cotizador_pdf_banco) + ": " + cuentaBancaria!!.banco

                    lblClabe.text = getString(R.string.cotizador_pdf_clabe) + ": " + cuentaBancaria!!.clabe
                }

                // asesor must be non-null here, or rendering stops with a NullPointerException.
                lblNombreAsesor!!.text = asesor!!.nombre
                lblCelAsesor!!.text = asesor!!.celular
                lblCallCenter!!.text = asesor!!.callcenter
                lblCorreoAsesor!!.text = asesor!!.email


                lblText.text = getString(R.string.cotizador_pdf_datos)

                lblText2.text = getString(R.string.cotizador_pdf_texto2)

                lblText3.text = getString(R.string.cotizador_pdf_texto3)

                lblText4.text = getString(R.string.cotizador_pdf_texto4)

                lblText5.text = getString(R.string.cotizador_pdf_texto5)

                lblApartados!!.text = getString(R.string.cotizador_pdf_apartados)

                lblAse.text = getString(R.string.cotizador_asesor)

                lblPerFis.text = getString(R.string.cotizador_pdf_persona_fisica)

                lblPerMor.text = getString(R.string.cotizador_pdf_persona_moral)



                // trimMargin drops the blank first and last lines, so the leading and trailing
                // "\n" do not reach the label. Lines are otherwise kept unless they start with
                // whitespace followed by "|".
                lblFisica.text = ("\n" +
                        getString(R.string.cotizador_pdf_identificacion) + "\n" +
                        getString(R.string.cotizador_pdf_rfc) + "\n" +
                        getString(R.string.cotizador_pdf_curp) + "\n" +
                        getString(R.string.cotizador_pdf_domicilio) + "\n" +
                        getString(R.string.cotizador_pdf_acta_nacimiento) + "\n").trimMargin()

                lblMoral.text = ("\n" +
                        getString(R.string.cotizador_pdf_acta_constitutiva) + "\n" +
                        getString(R.string.cotizador_pdf_poder_representante) + "\n" +
                        getString(R.string.cotizador_pdf_identificacion) + "\n" +
                        getString(R.string.cotizador_pdf_rfc_moral) + "\n" +
                        getString(R.string.cotizador_pdf_domicilio) + "\n").trimMargin()
            }
        }

        // Only page one is set to reuse its bitmap. Page two uses the library default.
        pageRendererPDF.setReuseBitmap(true)

        val pdfDocument = PdfDocument(applicationContext)

        pdfDocument.addPage(pageRendererPDF)
        pdfDocument.addPage(pageRendererPDF2)
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(2900)
        pdfDocument.setOrientation(PdfDocument.A4_MODE.PORTRAIT)
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Cotizaci\u00c3\u00b3n")
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        // The layouts are inflated off the main thread, so initView must not depend on running on
        // the UI thread.
        pdfDocument.setInflateOnMainThread(false)

        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                // Share path: the generated file is copied to Downloads/Cotizacion.pdf, replacing
                // any earlier copy, and offered through a chooser.
                if (compartir) {
                    Log.e("compart", "irrrrrr")

                    val tmpFile = File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ).toString() + "/Cotizacion.pdf")

                    val inputStream = FileInputStream(file)

                    Log.e("firstAudio", "" + tmpFile.toString())

                    FileUtils.copyInputStreamToFile(inputStream, tmpFile)


                    // The FileProvider authority is the package name. A provider with that
                    // authority, whose paths cover the Downloads directory, is required, or
                    // getUriForFile throws.
                    val contentUri = FileProvider.getUriForFile(applicationContext, applicationContext.getPackageName(), tmpFile)
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    // Without this flag the receiving app cannot open the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.type = "application/pdf"
                    val i = Intent.createChooser(sendIntent, "Compartir Cotizaci\u00c3\u00b3n")
                    // Required because the chooser is started from the application context rather
                    // than from an Activity.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(i)

                } else {
                    // The loading state starts only after the PDF exists. A failed generation goes
                    // to onError and never shows it.
                    btnEnviarCorreo.showLoading()

                    val enviarCorreo = EnviarCotizacionCorreo()
                    val ca = txtCorreoCte!!.text.toString()
                    val subject = "Cotizacion " + spinnerDesarrollo!!.selectedItem.toString()
                    val body = "Cotizaci\u00c3\u00b3n de la unidad " + spinnerDepartamento!!.selectedItem.toString()

                    enviarCorreo.enviarCorreo2(file, ca, subject, body, btnEnviarCorreo, applicationContext)

                }

            }

            // Failures are only logged. Neither the share sheet nor the email is triggered, and
            // the user gets no message.
            override fun onError(e: Exception?) {
                Log.e("Error_generar_pdf", "$e")
            }
        })

        pdfDocument.createPdf(this)

    }


}
