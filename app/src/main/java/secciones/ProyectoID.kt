/*
 * Shows a development's presentation screen: a background image, a logo, a description with an
 * optional lowest price filled in, and brochure and presentation buttons that appear only when
 * their media ids qualify. Screen data arrives from the inherited desarrollo in onCreateView or
 * later through actualizaDesarrollo, and both paths go through actualizar, which needs the views
 * bound in onCreateView. ver_pdf builds a fullscreen PDF dialog and binds the viewer fields that
 * descargarPDF, validarBtnEnviar and compatir use afterwards, so it must run before them. A PDF is
 * first looked up in Realm by media id. If no row is found, it is fetched using Firestore metadata
 * and Firebase Storage, saved to app-private storage and recorded in Realm. Sharing copies the
 * file to the public Downloads folder and then either emails it to the saved customer or opens a
 * share chooser.
 */
package secciones

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.OnProgressListener
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.NumberFormat

import menu_principal.FragmentDesarrollo

import modelo.DesarrolloDetalle
import modelo.ImagenDescarga
import modelo.ImagenRef
import modelo.MediaBD
import modelo.Presentacion

import mx.valrofen.R

import org.apache.commons.io.FileUtils

import remoto.Servicios

import utilerias.EnviarAProspecto
import utilerias.Message
import utilerias.Utilerias

class ProyectoID : FragmentDesarrollo() {
    /**
     * These dialog views, together with lblProgres, progresx, btnCompartir, alertDialog and
     * btnEnviarA, are bound only in ver_pdf, so reading any of them before ver_pdf has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pdfView: PDFView
    lateinit var lblProgres: TextView
    lateinit var progresx: ProgressBar
    lateinit var btnCompartir: Button
    lateinit var alertDialog: Dialog
    lateinit var btnEnviarA: Button
    /**
     * Set by the dialog's two buttons just before the permission check, and read by compatir to
     * choose between emailing the file and opening the share chooser.
     */
    var enviarCorreo: Boolean = false
    /**
     * Local path of the PDF in the open dialog, taken from the Realm row or from the download
     * target, and later read by the viewer and by compatir.
     */
    var rutaPDF: String? = null
    /**
     * correoCte and nombreCte are filled by validarBtnEnviar from the "datosCte" preferences.
     */
    var correoCte: String = ""
    var nombreCte: String = ""
    lateinit var imgPresentacion: ImageView
    lateinit var imgLogo: ImageView
    lateinit var lblPresentacion: TextView
    lateinit var btnBrochure: Button
    lateinit var btnPresentacion: Button
    /**
     * Bound only on tablets, so on phones it stays null and the safe calls in actualizar skip the
     * background color and alpha.
     */
    var relaDescripcion: View? = null
    var nombrePDF: String = ""

    /**
     * Copy of the PDF in Downloads, kept so compatir can build a FileProvider uri for it.
     */
    private var pdfCompartido: File? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_presentacion_id, container, false)

        imgPresentacion = root.findViewById(R.id.imgPresentacion)
        imgLogo = root.findViewById(R.id.imgLogo)
        lblPresentacion = root.findViewById(R.id.lblPresentacion)
        btnBrochure = root.findViewById(R.id.btnBrochure)
        btnPresentacion = root.findViewById(R.id.btnPresentacion)

        // On non-tablets relaDescripcion is left null.
        if (Utilerias().isTabletDevice(activity)) {
            relaDescripcion = root.findViewById(R.id.relaDescripcion)
        }

        activity?.let {
            val myTypeface = Typeface.createFromAsset(it.assets, "fonts/Nexa-Light.otf")
            lblPresentacion.typeface = myTypeface
        }

        // When desarrollo is still null here, the screen stays empty until actualizaDesarrollo
        // supplies the data.
        desarrollo?.let {
            actualizar(it.presentacion)
        }

        return root
    }

    /**
     * Stores the new detail and repaints. It touches views bound in onCreateView, so it relies on
     * the view having been created.
     */
    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        this.desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.presentacion)
    }

    /**
     * A null presentation only logs. Otherwise the background, button colors, images, description
     * text and the two buttons are each applied independently, and every missing sub-value is
     * skipped or hides its button.
     */
    private fun actualizar(presentacion: Presentacion?){
        presentacion?.let {
            it.colorFondo?.let {
                val hexColor = it.hexColor
                // Alpha falls back to 0.3 when the color carries none. parseColor needs RRGGBB or
                // AARRGGBB after the added "#"; for example, hexColor "1A2B3C" becomes "#1A2B3C".
                val alpha = it.alpha ?: 0.3F
                relaDescripcion?.setBackgroundColor(android.graphics.Color.parseColor("#" + hexColor))
                relaDescripcion?.alpha = alpha
            }

            // Both buttons always receive the same text color and the same background color.
            it.boton?.let {
                it.colorLetra?.let { btnBrochure.setTextColor(android.graphics.Color.parseColor("#" + it.hexColor)) }
                it.colorLetra?.let { btnPresentacion.setTextColor(android.graphics.Color.parseColor("#" + it.hexColor)) }

                it.colorBoton?.let { btnBrochure.setBackgroundColor(android.graphics.Color.parseColor("#" + it.hexColor)) }
                it.colorBoton?.let { btnPresentacion.setBackgroundColor(android.graphics.Color.parseColor("#" + it.hexColor)) }

                val botones = mutableListOf(it.colorBoton, it.colorDosBoton)
                if (botones.all { boton -> boton != null }) {
                    val colores = botones.filterNotNull()
                    val colorUno = colores[0]
                    val colorDos = colores[1]
                }
            }

            // The background image goes through this class's colocarImagen (Realm cache, then
            // download), while the logo goes through the Utilerias version.
            colocarImagen(it.fondo, imgPresentacion, context)
            Utilerias().colocarImagen(it.logo, imgLogo, context = context)

            // Kotlin's sortedBy places null values first, which is why the loop skips nulls. For
            // example, {a=null, b=1500000.0, c=900000.0} sorts to null, 900000, 1500000, so precio
            // becomes 900000. If every value is null, precio stays 0.0.
            it.precioMasBajoDisponible?.let { precios ->
                val preciosOrdenados = precios.entries.sortedBy { e -> e.value }

                // Primer precio no nulo en orden ascendente
                var precio = 0.0
                for ((_, monto) in preciosOrdenados) {
                    if (monto != null) {
                        precio = monto
                        break
                    }
                }

                // "#,###" groups thousands and drops decimals. In a comma-grouping locale,
                // 1234567.89 formats as "1,234,568".
                val formatter: NumberFormat = DecimalFormat("#,###")

                // The first replace turns the literal two-character escape text "\n\n" into one
                // real newline. The placeholder becomes "$", the formatted price, a space and the
                // divisa. For example, "Desde %precioMasBajoDisponible%" with 900000 and divisa
                // MXN reads "Desde $900,000 MXN".
                lblPresentacion.text = it.descripcion.replace(
                        "\\n\\n",
                        "\n"
                ).replace("%precioMasBajoDisponible%", "$${formatter.format(precio)} ${desarrollo?.divisa}")
            } ?: kotlin.run {
                // Without a price map, only the escape text is replaced, and any placeholder stays
                // as written.
                lblPresentacion.text = it.descripcion.replace(
                        "\\n\\n",
                        "\n"
                )
            }

            // The brochure button shows only when idMedia has more than 5 characters. A null
            // brochure, a null id or a shorter id all hide it.
            it.brochure?.let { brochure ->
                Log.e("el_brochu_es", "${brochure.idMedia}")
                brochure.idMedia?.let { idMedia ->
                    if (idMedia.length > 5) {
                        btnBrochure.visibility = View.VISIBLE
                        btnBrochure.setOnClickListener(
                                brochureListener(
                                        brochure,
                                        this,
                                        it
                                )
                        )
                    } else {
                        btnBrochure.visibility = View.GONE
                    }
                } ?: run { btnBrochure.visibility = View.GONE }
            } ?: kotlin.run { btnBrochure.visibility = View.GONE }

            // Uses the same visibility rule as the brochure: a media id longer than 5 characters
            // shows the button, anything else hides it.
            it.presentacion?.let { presentacion ->
                Log.e("presentacion", "${presentacion.idMedia}")
                presentacion.idMedia?.let { idMedia ->
                    if (idMedia.length > 5) {
                        btnPresentacion.visibility = View.VISIBLE
                        btnPresentacion.setOnClickListener(
                                presentacionListener(
                                        presentacion,
                                        this,
                                        it
                                )
                        )
                    } else {
                        btnPresentacion.visibility = View.GONE
                    }
                } ?: run { btnPresentacion.visibility = View.GONE }
            } ?: kotlin.run { btnPresentacion.visibility = View.GONE }
        } ?: kotlin.run { Log.e("Presentación", "presentación es null") }
    }

    /**
     * Reads the media document Corporativos/{corporativo}/Media/{path}. The snapshot listener is
     * not removed here, so every later change to that document fires onEvent again and starts
     * another download.
     */
    fun descargarPDF(path: String){
        val ref = FirebaseFirestore
                .getInstance()
                .collection("Corporativos")
                .document(Utilerias().obtenerCorporativo(activity))
                .collection("Media")
                .document(path)

        ref.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(snapshot: DocumentSnapshot?,
                                 e: FirebaseFirestoreException?) {
                // On a listen error the method only logs, and the dialog keeps whatever state it
                // had.
                if (e != null) {
                    Log.e("Error", "Listen failed!", e)
                    return
                }

                // A null snapshot does nothing. A document with no data, or one that fails to map
                // to ImagenDescarga, falls through to the "El documento no existe" alert below.
                if (snapshot != null) {
                    if (snapshot.data != null) {
                        // The let returns the Task from the listener chain, so task is non-null
                        // exactly when the mapping succeeded. The check at the end of this block
                        // uses that to skip the error alert.
                        val task = snapshot.toObject(ImagenDescarga::class.java)?.let { imagenDescarga ->
                            val fileBD = File(imagenDescarga.path)
                            // The Storage object path is imagenDescarga.path appended to a fixed
                            // bucket URL.
                            val storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com/$fileBD")
                            val contextWrapper = ContextWrapper(context)
                            // Slashes in the parent folder become underscores, and getDir adds an
                            // "app_" prefix. For example, path "media/dev1/folleto.pdf" is stored
                            // as folleto.pdf inside the private directory "app_media_dev1".
                            val directorio = contextWrapper.getDir(
                                    fileBD.parent.replace("/", "_"),
                                    Context.MODE_PRIVATE
                            )

                            val file = File(directorio, fileBD.name)
                            // Set before the download finishes, because onComplete opens the file
                            // through rutaPDF.
                            rutaPDF = file.toString()

                            // The row is keyed by the media id and written once the download
                            // succeeds. A later ver_pdf call with the same idMedia finds it and
                            // opens this path directly instead of downloading again.
                            val mediaBD = MediaBD()
                            mediaBD.nombre = imagenDescarga.nombre
                            mediaBD.id = path
                            mediaBD.idDesarrollo = imagenDescarga.idDesarrollo
                            mediaBD.activo = imagenDescarga.activo
                            mediaBD.firma  = imagenDescarga.firma
                            mediaBD.eliminado = imagenDescarga.eliminado
                            mediaBD.path = file.toString()

                            // copyToRealmOrUpdate replaces any row that has the same primary key,
                            // so downloading the same media again overwrites its row instead of
                            // adding one.
                            storageRef.getFile(file).addOnSuccessListener(object : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                                override fun onSuccess(taskSnapshot: FileDownloadTask.TaskSnapshot) {
                                    Log.e("Descarga", " Descargado en $file" )
                                    val realm = Realm.getDefaultInstance()
                                    realm.beginTransaction()
                                    realm.copyToRealmOrUpdate(mediaBD)
                                    realm.commitTransaction()
                                }
                            }).addOnProgressListener (object: OnProgressListener<FileDownloadTask.TaskSnapshot>{
                                override fun onProgress(taskSnapshot: FileDownloadTask.TaskSnapshot) {
                                    // Integer division truncates the percentage. For example,
                                    // 512000 of 2048000 bytes gives 25, shown as "25%".
                                    Log.e("Progreso","" + 100 * (taskSnapshot.bytesTransferred) / taskSnapshot.totalByteCount)
                                    val progreso = 100 * (taskSnapshot.bytesTransferred) / taskSnapshot.totalByteCount
                                    lblProgres.text = "$progreso%"
                                }
                            }).addOnCompleteListener(object : OnCompleteListener<FileDownloadTask.TaskSnapshot>{
                                // onComplete fires on failure as well as success. Either way it
                                // hides the progress views; a failure is told and closes the
                                // viewer, a success hands rutaPDF to it.
                                override fun onComplete(p0: Task<FileDownloadTask.TaskSnapshot>) {
                                    Log.e("Termino", "Termino")

                                    progresx.visibility = View.GONE
                                    lblProgres.visibility = View.GONE
                                    if (!p0.isSuccessful) {
                                        Message().alerta(activity, "Error", "No se pudo descargar el documento", "Aceptar")
                                        alertDialog.dismiss()
                                        return
                                    }
                                    // The share and send buttons appear only after a successful
                                    // download, matching the cached path in ver_pdf.
                                    btnCompartir.visibility = View.VISIBLE
                                    validarBtnEnviar()

                                    pdfView.fromFile(File(rutaPDF))
                                            .load()
                                }
                            })
                        }
                        if (task != null) {
                            return
                        }
                    }
                    // Reached when the document has no data or cannot be mapped. The user is
                    // alerted and the dialog is closed.
                    Log.e("error", "waereadsvasvxgetrjertyjshghjdh")
                    Message().alerta(activity, "Error", "El documento no existe", "Aceptar")
                    alertDialog.dismiss()
                }
            }

        })
    }

    /**
     * Each call creates a new fullscreen dialog and rebinds the class-level view fields to it. A
     * Realm row for pdf.idMedia opens the stored path at once; otherwise the progress views are
     * shown and descargarPDF fetches the file.
     */
    internal fun ver_pdf(pdf: ImagenRef, nombre: String) {
        activity?.let {
            alertDialog = Dialog(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setContentView(R.layout.ver_pdf)

            alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            pdfView = alertDialog.findViewById(R.id.pdfView)
            progresx = alertDialog.findViewById(R.id.progresx)
            btnCompartir = alertDialog.findViewById(R.id.btnCompartir)
            val btnCerrar = alertDialog.findViewById<ImageView>(R.id.btnCerrar)
            lblProgres = alertDialog.findViewById(R.id.lblProgres)
            btnEnviarA = alertDialog.findViewById(R.id.btnEnviarA)

            // Progress stays hidden unless a download is needed.
            progresx.visibility = View.GONE
            lblProgres.visibility = View.GONE
            lblProgres.text = "0%"

            btnCerrar.setOnClickListener { alertDialog.dismiss() }
            // Both action buttons go through the storage permission check. enviarCorreo is set
            // first so compatir knows which action to take.
            btnCompartir.setOnClickListener {
                enviarCorreo = false
                validarPermiso(nombre)
            }

                                // Rows are written by descargarPDF's success handler under the
                                // same media id, so a hit here means the file was downloaded
                                // before.
                                val ruta = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id",pdf.idMedia).findFirst()

                                Log.e("pdf.idMedia","${pdf.idMedia}")

                                if (ruta != null) {
                                    Log.e("Ruta_xml_pdf_wa", "" + ruta.path)
                                    rutaPDF = ruta.path
                                    Log.e("rutaPDF","" + rutaPDF)

                                    pdfView.fromFile(File(rutaPDF!!))
                                            .load()
                                    btnCompartir.visibility = View.VISIBLE
                                    validarBtnEnviar()
                                } else {
                                    // Nothing can be shared or sent until the download completes,
                                    // so those buttons stay hidden while progress shows.
                                    progresx.visibility = View.VISIBLE
                                    lblProgres.visibility = View.VISIBLE
                                    btnCompartir.visibility = View.GONE
                                    btnEnviarA.visibility = View.GONE
                                    lblProgres.text = "0%"

                                    pdf.idMedia?.let{
                                        Log.e("idMedia", "aaa   " + it)
                                        // An empty media id starts no download, and the dialog
                                        // stays at "0%".
                                        if (it.isNotEmpty()) {
                                            descargarPDF(it)
                                        }
                                    } ?: kotlin.run {
                                        Log.e("idMedia", "media is null")
                                    }
                                }

            btnEnviarA.setOnClickListener {
                enviarCorreo = true
                validarPermiso(nombre)
            }

            alertDialog.show()
        }
    }

    /**
     * The send button appears only when a non-empty customer email is saved and Servicios.urlRoot
     * is set. Its label is R.string.btn_enviar filled with the saved customer name.
     */
    internal fun validarBtnEnviar() {
        activity?.let { fragmentActivity ->
            val preferences =
                    fragmentActivity.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            val correo = preferences.getString("correo", "")
            correo?.let { correoEnviar ->
                if (correoEnviar.isNotEmpty() && Servicios.urlRoot != null) {
                    btnEnviarA.text = resources.getString(
                            R.string.btn_enviar,
                            preferences.getString("nombre", "")
                    )

                    correoCte = correoEnviar
                    // With a default value of "", getString normally returns a non-null value,
                    // which the !! relies on.
                    nombreCte = preferences.getString("nombre", "")!!

                    btnEnviarA.visibility = View.VISIBLE
                } else {
                    btnEnviarA.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only a granted WRITE_EXTERNAL_STORAGE permission reaches compatir. A denial only logs. The
     * rationale callback continues the request, so the system prompt is shown again without an
     * explanation screen.
     */
    private fun validarPermiso(nombre: String) {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        Log.e("onPermission", "onPermissionGranted")
                        compatir(nombre)
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest?,
                            token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                        Log.e("onPermission", "onPermissionRationaleShouldBeShown")
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        Log.e("onPermission", "onPermissionDenied")
                    }

                }).check()
    }

    /**
     * Copies the PDF at rutaPDF into the public Downloads folder under nombre, overwriting any
     * existing file with that name, then emails it or shares it depending on enviarCorreo.
     */
    fun compatir(nombre: String) {
        val downloadPath: String = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS).absolutePath + "/"

        val inputStream = FileInputStream(File(rutaPDF))

        pdfCompartido = File(downloadPath + nombre)

        FileUtils.copyInputStreamToFile(inputStream, pdfCompartido)

        context?.let { context ->
            pdfCompartido?.let { file ->
                val uri = FileProvider.getUriForFile(
                        context,
                        "mx.valrofen.origina",
                        file
                )

                Log.e("downloadPath",downloadPath+nombrePDF)
                // The email branch hands a Downloads file to EnviarAProspecto for correoCte and
                // opens no chooser.
                if(enviarCorreo) {
                    EnviarAProspecto().enviarCorreo2(File(downloadPath+nombrePDF),correoCte,"PDF","Brochure",null, activity)
                } else {
                    // The read grant lets the app chosen in the chooser open the content uri
                    // without storage permission.
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.type = "application/pdf"
                    startActivity(Intent.createChooser(share, "Compartir..."))
                }
            }
        }
    }

    /**
     * A null context does nothing, and a null reference or id only logs. A Realm row whose file
     * still exists is loaded by Glide with center crop and a placeholder. A missing row or a
     * missing file triggers a download instead.
     */
    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, context: Context?) {
        context?.let { context ->
            when {
                imageRef == null -> Log.e("imageRef", "imageRef es null")
                imageRef.idMedia == null -> Log.e("idMedia", "idMedia es null")
                else -> {
                    val mediaBD = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", imageRef.idMedia).findFirst()

                    when {
                        mediaBD != null -> {
                            Log.e("imagen", mediaBD.nombre + "  " + mediaBD.path)

                            // When a Realm row is found but imageView is null, nothing is loaded
                            // or downloaded.
                            imageView?.let {
                                if(File(mediaBD.path).exists()) {
                                    Glide.with(context)
                                            .load(mediaBD.path)
                                            .centerCrop()
                                            .placeholder(R.drawable.placeholder)
                                            .into(imageView)
                                } else {
                                    descargarImagen(imageView, context, imageRef.idMedia!!)
                                }
                            }
                        }
                        else -> {
                            descargarImagen(imageView, context, imageRef.idMedia!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to Utilerias.readDataOK with a callback bound to this view and media id. A null
     * view skips the download entirely.
     */
    fun descargarImagen(imageView: ImageView?, context: Context, idMedia: String) {
        imageView?.let {
            Utilerias().readDataOK(descargarImagenCallback(it, context, idMedia), idMedia, context)
        }
    }

    /**
     * Wraps the context with ViewPump so its interceptors apply to the views this fragment
     * inflates.
     */
    override fun onAttach(context: Context) {
        super.onAttach(ViewPumpContextWrapper.wrap(context))
    }
}
