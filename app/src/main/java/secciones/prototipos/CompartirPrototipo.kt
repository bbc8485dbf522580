/*
 * Shows a housing prototype's name, area, feature list and image gallery, taken from JSON intent
 * extras. It can also turn the same data into a two-page PDF, which is either emailed to the saved
 * customer or shared through the system chooser. onCreate parses the extras and fills adapter and
 * sortedList, plus adapterImagenes when there is not exactly one image. It also picks the layout
 * and share control by device type. generarPdf is reached only from click listeners set in
 * onCreate, so those fields are ready when its renderers read them. Email uses correoCte and
 * nombreCte from the "datosCte" preferences. Sharing copies the PDF to Downloads and hands it out
 * through a FileProvider URI.
 */
package secciones.prototipos

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import modelo.GaleriaItem
import modelo.InfoDpto
import modelo.MediaBD

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import remoto.Servicios

import secciones.disponibilidad.cotizacion.AdapterEspecificaciones

import utilerias.DescargaMenu
import utilerias.EnviarAProspecto
import utilerias.Utilerias

class CompartirPrototipo : AppCompatActivity() {
    /**
     * Only one of btnCompartir and imgCompartir is looked up, depending on whether the device is a
     * tablet; the other stays null, which is why their listeners use ?.
     */
    var btnCompartir: Button? = null
    var imgCompartir: ImageView? = null
    lateinit var btnEnviarA: Button
    lateinit var adapter: AdapterEspecificaciones
    lateinit var adapterImagenes: AdapterImagenesProto
    lateinit var caracteristicasArray: List<InfoDpto>
    /**
     * The gallery sorted by orden; the second PDF page reads it again to choose its layout.
     */
    lateinit var sortedList: List<GaleriaItem>
    var file: MediaBD? = null
    /**
     * Set only when Servicios.urlRoot is non-null and a non-empty saved email exists; otherwise it
     * stays null and the email branch in onComplete does nothing.
     */
    var correoCte: String? = null
    var nombreCte: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_compartir_prototipo)
        // Tablets are locked to landscape and use a button to share; phones are locked to portrait
        // and use an image view instead.
        if (Utilerias().isTabletDevice(applicationContext)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            btnCompartir =
                findViewById(R.id.btnCompartir)
        } else {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            imgCompartir =
                findViewById(R.id.imgCompartirPrototipo)
        }
        val lblMetraje: TextView = findViewById(R.id.lblMetraje)
        val lblNombreProto: TextView = findViewById(R.id.lblNombreProto)
        val recyclerCaracteristicas: RecyclerView =
            findViewById(R.id.recyclerCaracteristicas)
        val recyclerImagenesProto: RecyclerView =
            findViewById(R.id.recyclerImagenesProto)
        val imgCerrar: ImageView = findViewById(R.id.imgCerrar)
        val imgProt: ImageView = findViewById(R.id.imgProt)
        val lblPlanta: TextView = findViewById(R.id.lblPlanta)
        btnEnviarA = findViewById(R.id.btnEnviarA)

        // The three labels are collected so that one call applies the light font to all of them.
        val textViewsRef = ArrayList<TextView>()
        textViewsRef.add(lblMetraje)
        textViewsRef.add(lblNombreProto)
        textViewsRef.add(lblPlanta)
        Utilerias().setTipoLetra(textViewsRef, "montserrat-light.ttf", applicationContext);
        Log.e("urlRoot", Servicios.urlRoot.toString())
        // The send button is hidden when there is no server root or no saved email, so
        // generarPdf(true) can only run after correoCte has been filled.
        if (Servicios.urlRoot == null){
            btnEnviarA.visibility = View.GONE
        }else{
            val datos = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val correo = datos.getString("correo", "")
            if (correo!!.isEmpty()){
                btnEnviarA.visibility = View.GONE
            }else{
                // The label is "Enviar a " followed by the stored name, or just "Enviar a " if no
                // name is saved.
                btnEnviarA.text ="Enviar a "+datos.getString("nombre", "")
                correoCte = datos.getString("correo", "")
                nombreCte = datos.getString("nombre", "")!!
                btnEnviarA.visibility = View.VISIBLE
            }
        }
     // true makes the finished PDF go out by email; the share controls below pass false to open
     // the chooser instead.
     btnEnviarA.setOnClickListener {
         generarPdf(true)
     }
        imgCerrar.setOnClickListener { finish() }
        btnCompartir?.setOnClickListener {
             generarPdf(false)
        }
        imgCompartir?.setOnClickListener {
            generarPdf(false)
        }

        lblNombreProto.text = intent.getStringExtra("nombre")
        lblMetraje.text = intent.getStringExtra("metraje")
        // The "caracteristicasArray" extra must hold a JSON array of InfoDpto, because Gson
        // returns null for a missing extra and toList would then fail.
        val caracteristicas = intent.getStringExtra("caracteristicasArray")
        val gson = GsonBuilder().create()
        caracteristicasArray =
            gson.fromJson(
                caracteristicas,
                Array<InfoDpto>::class.java
            ).toList()
        // When the flag assets path is non-empty, the list is replaced by DescargaMenu's version
        // with icons added; an empty path keeps the parsed list unchanged.
        val rutaBandera = DescargaMenu().obtenerAssetsBandera(applicationContext)
            Log.e("Guardado--->", "es  " + rutaBandera)
            if (rutaBandera.isNotEmpty()) {
                caracteristicasArray = DescargaMenu().agregarIconosPrototipo(
                    caracteristicasArray,
                     applicationContext,
                    rutaBandera
                )
            }else{
                Log.e("Guardado--->", "es  " + "vacia")
            }
        // This adapter field is later reused as-is by the first PDF page.
        adapter = AdapterEspecificaciones(caracteristicasArray, applicationContext)
        recyclerCaracteristicas.layoutManager =
            GridLayoutManager(applicationContext, 1)
        recyclerCaracteristicas.adapter = adapter
        val imagenes = intent.getStringExtra("imagenes")
        var arrayImagenes: List<GaleriaItem> =
            gson.fromJson(
                imagenes,
                Array<GaleriaItem>::class.java
            ).toList()

        arrayImagenes.forEach {
            Log.e("arrayImagenes1", ""+it.titulo)
        }
        // Sorts ascending by orden; sortedWith is stable, so images with equal orden keep their
        // JSON order.
        var listaOrdenada: List<GaleriaItem> =
            arrayImagenes.sortedWith(compareBy({ it.orden }, { it.orden }))
        sortedList = listaOrdenada
        // Exactly one image shows a single ImageView with its titulo as caption. Any other count,
        // including zero, uses the recycler; with zero it simply shows an empty list.
        if (sortedList.size == 1) {
            recyclerImagenesProto.visibility = View.GONE
            lblPlanta.visibility = View.VISIBLE
            imgProt.visibility = View.VISIBLE
            Utilerias().colocarImagen(
                sortedList[0].imagenRef,
                imgProt,
                applicationContext
            )
            lblPlanta.text = sortedList[0].titulo
        } else {
            lblPlanta.visibility = View.GONE
            imgProt.visibility = View.GONE
            recyclerImagenesProto.visibility = View.VISIBLE
            adapterImagenes = AdapterImagenesProto(
                listaOrdenada,
                applicationContext
            )
            recyclerImagenesProto.layoutManager =
                GridLayoutManager(applicationContext, 1)
            recyclerImagenesProto.adapter = adapterImagenes
        }
    }

    /**
     * Builds two page renderers on activity_compartir_prototipo_2, writes "Prototipo" into the
     * app's external files directory, then emails the file when _esCorreo is true and shares it
     * otherwise. Pages are inflated off the main thread, and the result arrives in the callback.
     */
    private fun generarPdf(_esCorreo:Boolean) {
        val renderer: AbstractViewRenderer = object :
            AbstractViewRenderer(
                applicationContext,
                R.layout.activity_compartir_prototipo_2
            ) {
            // Page one holds only the name, area and feature list; the close control, share
            // button, plant caption and image recycler are hidden.
            override fun initView(v: View) {
                val lblMetraje: TextView = v.findViewById(R.id.lblMetraje)
                val lblNombreProto: TextView = v.findViewById(R.id.lblNombreProto)
                val recyclerCaracteristicas: RecyclerView =
                    v.findViewById(R.id.recyclerCaracteristicas)
                val recyclerImagenesProto: RecyclerView =
                    v.findViewById(R.id.recyclerImagenesProto)
                val imgCerrar: ImageView = v.findViewById(R.id.imgCerrar)
                val btnCompartir: Button = v.findViewById(R.id.btnCompartir)
                val imgProt: ImageView = v.findViewById(R.id.imgProt)
                val lblPlanta: TextView = v.findViewById(R.id.lblPlanta)
                lblPlanta.visibility = View.GONE
                imgCerrar.visibility = View.GONE
                btnCompartir.visibility = View.GONE
                lblNombreProto.text =
                    this@CompartirPrototipo.intent.getStringExtra("nombre")
                lblMetraje.text =
                    this@CompartirPrototipo.intent.getStringExtra("metraje")
                recyclerCaracteristicas.layoutManager = GridLayoutManager(
                    applicationContext,
                    1
                )
                // Uses the same adapter instance as the on-screen list, so the PDF shows the
                // already icon-enriched features.
                recyclerCaracteristicas.adapter =
                    this@CompartirPrototipo.adapter
                recyclerImagenesProto.visibility = View.GONE
            }
        }

        val renderer2: AbstractViewRenderer = object :
            AbstractViewRenderer(
                applicationContext,
                R.layout.activity_compartir_prototipo_2
            ) {
            // Page two is the reverse of page one: every text and separator view is hidden and
            // only the images remain, laid out by the same one-image test as in onCreate.
            override fun initView(v: View) {
                val lblMetraje: TextView = v.findViewById(R.id.lblMetraje)
                val lblNombreProto: TextView = v.findViewById(R.id.lblNombreProto)
                val recyclerCaracteristicas: RecyclerView =
                    v.findViewById(R.id.recyclerCaracteristicas)
                val recyclerImagenesProto: RecyclerView =
                    v.findViewById(R.id.recyclerImagenesProto)
                val imgCerrar: ImageView = v.findViewById(R.id.imgCerrar)
                val btnCompartir: Button = v.findViewById(R.id.btnCompartir)
                val imgProt: ImageView = v.findViewById(R.id.imgProt)
                val lblPlanta: TextView = v.findViewById(R.id.lblPlanta)
                val vista1: View = v.findViewById(R.id.compartir_proto_view1)
                val vista2: View = v.findViewById(R.id.compartir_proto_view2)
                val vista3: View = v.findViewById(R.id.compartir_proto_view3)
                imgCerrar.visibility = View.GONE
                btnCompartir.visibility = View.GONE
                vista1.visibility = View.GONE
                vista2.visibility = View.GONE
                vista3.visibility = View.GONE
                lblMetraje.visibility = View.GONE
                lblNombreProto.visibility = View.GONE
                recyclerCaracteristicas.visibility = View.GONE
                if (sortedList.size == 1) {
                    recyclerImagenesProto.visibility = View.GONE
                    lblPlanta.visibility = View.VISIBLE
                    imgProt.visibility = View.VISIBLE
                    // Loads the single image through the non-library helper instead of
                    // colocarImagen.
                    Utilerias().colocarImagenSinLibreria(
                        sortedList[0].imagenRef,
                        imgProt,
                        applicationContext
                    )
                    lblPlanta.text = sortedList[0].titulo
                } else {
                    lblPlanta.visibility = View.GONE
                    imgProt.visibility = View.GONE
                    recyclerImagenesProto.visibility = View.VISIBLE
                    recyclerImagenesProto.layoutManager = GridLayoutManager(
                        applicationContext,
                        1
                    )
                    // adapterImagenes is assigned in onCreate under the same size test, so this
                    // lateinit field is already set whenever this branch runs.
                    recyclerImagenesProto.adapter = adapterImagenes
                }
            }
        }
        // create a new document
        val document = PdfDocument(applicationContext)
        // Pages are added in order: details first, images second.
        document.addPage(renderer)
            document.addPage(renderer2)

        // 2115 / 1500 ≈ 1.41, the height-to-width ratio of an A4 sheet (297 / 210 ≈ 1.414), which
        // matches the portrait A4 mode set next.
        document.setRenderWidth(1500)
        document.setRenderHeight(2115)
        document.setOrientation(PdfDocument.A4_MODE.PORTRAIT)
        document.setProgressTitle(R.string.titulo)
        document.setProgressMessage(R.string.subtitulo)

        document.setFileName("Prototipo")
        document.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        // false keeps inflation and rendering of both pages off the UI thread.
        document.setInflateOnMainThread(false)
        document.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                // Email branch: it sends the file only if correoCte was filled in onCreate, and
                // does nothing otherwise.
                if (_esCorreo){
                    val correo = correoCte
                    if (correo != null) {
                        // The body is HTML with <br> breaks. It greets nombreCte and names the
                        // prototype from the "nombre" extra.
                        EnviarAProspecto().enviarCorreo2(file,correo,"Prototipo"
                        ,"¡Hola "+nombreCte +" ! <br><br>Te hago llegar adjunto el layout del prototipo de tu interés: "+intent.getStringExtra("nombre") +" <br><br>Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>Saludos, <br><br><br>"
                        ,null, applicationContext)
                    }
                }else {
                    // Copies the generated file to the public Downloads folder under the fixed
                    // name Prototipo.pdf, so each share replaces the previous copy.
                    val pdfCompartido = File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        ).toString() + "/Prototipo.pdf"
                    )
                    val inputStream: InputStream = FileInputStream(file)
                    Log.e("firstAudio", "" + pdfCompartido)
                    FileUtils.copyInputStreamToFile(inputStream, pdfCompartido)

                    // The package name is used as the authority, so a FileProvider with that
                    // authority and a path covering Downloads must be declared; otherwise
                    // getUriForFile throws.
                    val uri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName,
                        pdfCompartido
                    )
                    val sendIntent: Intent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "application/pdf"
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Prototipo")
                    // Installs a VM policy built with no options, which replaces any VM checks
                    // that were active before the chooser is launched.
                    val builder: StrictMode.VmPolicy.Builder =
                        StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    // The chooser lets the user pick the target app for the application/pdf
                    // stream, with "Prototipo" as accompanying text.
                    startActivity(Intent.createChooser(sendIntent, "Compartir Prototipo"))
                }
            }

            // Failures are only logged; the user gets no message from here.
            override fun onError(e: Exception?) {
                Log.e("errrorr", e.toString())
            }
        })

        // Starts generation; onComplete or onError in the listener above runs once both pages are
        // rendered and saved.
        document.createPdf(this@CompartirPrototipo)

    }
}
