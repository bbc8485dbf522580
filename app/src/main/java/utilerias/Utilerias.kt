package utilerias

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import descarga.DownloadFileFromURL
import descarga.ReadDataOkListener
import io.realm.Realm
import java.io.File
import login.Login
import modelo.DptoComparar
import modelo.ImagenRef
import modelo.MediaBD

/**
 * Datos de la sesión en SharedPreferences e imágenes de Media (Realm o descarga).
 */
class Utilerias {

    fun isTabletDevice(context: Context?): Boolean {
        val tamanio = (context ?: return false).resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return tamanio >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun guardarCorporativo(corporativo: String, context: Context?) {
        context?.getSharedPreferences("corporativoUser", Context.MODE_PRIVATE)?.edit()?.putString("corporativo", corporativo)?.commit()
    }

    fun obtenerCorporativo(context: Context?): String {
        return context?.getSharedPreferences("corporativoUser", Context.MODE_PRIVATE)?.getString("corporativo", "") ?: ""
    }

    fun guardarRol(rol: String, context: Context?) {
        context?.getSharedPreferences("rolesUser", Context.MODE_PRIVATE)?.edit()?.putString("rol", rol)?.commit()
    }

    fun guardarTipoUsuario(tipo: String?, context: Context?) {
        context?.getSharedPreferences("tipoUsuario", Context.MODE_PRIVATE)?.edit()?.putString("tipo", tipo)?.commit()
    }

    fun obtenerTipoUsuario(context: Context?): String {
        return context?.getSharedPreferences("tipoUsuario", Context.MODE_PRIVATE)?.getString("tipo", "") ?: ""
    }

    /** Borra el prospecto (cliente) guardado en "datosCte". */
    fun borrarDatosCte(context: Context?) {
        context?.getSharedPreferences("datosCte", Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
    }

    /**
     * Cierra la sesión cuando el perfil Usuarios/{uid} que ya se había leído deja de existir:
     * sale de FirebaseAuth, borra los datos locales y vuelve a Login. Un invitado no tiene perfil.
     */
    fun cerrarSesion(uid: String, activity: Activity) {
        var perfilLeido = false
        FirebaseFirestore.getInstance().collection("Usuarios").document(uid).addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, e ->
            if (e != null || snapshot == null) return@EventListener
            if (snapshot.data != null) {
                perfilLeido = true
            } else if (perfilLeido && !activity.isFinishing) {
                FirebaseAuth.getInstance().signOut()
                borrarDatosCte(activity)
                for (prefs in listOf("rolesUser", "corporativoUser", "tipoUsuario", "infoAsesor")) {
                    activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit()
                }
                activity.startActivity(Intent(activity, Login::class.java))
                activity.finish()
            }
        })
    }

    /** Ids de los desarrollos ya descargados (los escribe descarga.DescargaBackground). */
    fun cargarDesarrollosGuardados(context: Context): List<String> {
        val json = context.getSharedPreferences("desarrollosDescargados", Context.MODE_PRIVATE).getString("desarrollos", null)
        return if (json == null) listOf() else Gson().fromJson(json, Array<String>::class.java).toList()
    }

    /** El precio con formato de moneda y la divisa de la unidad (o, sin ella, la del desarrollo). */
    fun obtenerDivisa(divisa: String?, precio: Double, divisaDesarrollo: String?): String =
        (java.text.NumberFormat.getCurrencyInstance(java.util.Locale("es", "MX")).format(precio) + " " + (divisa ?: divisaDesarrollo ?: "")).trim()

    fun consultaBD(imagenRef: ImagenRef?): MediaBD? {
        val idMedia = imagenRef?.idMedia ?: return null
        return Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idMedia).findFirst()
    }

    /** listo recibe el archivo de la imagen en cuanto se tiene: al momento o al terminar su descarga. */
    fun colocarImagen(imagenRef: ImagenRef?, imageView: ImageView?, context: Context?, listo: (File) -> Unit = {}) {
        mostrarImagen(imagenRef, imageView, context, false, listo)
    }

    fun colocarImagenCrop(imagenRef: ImagenRef?, imageView: ImageView?, context: Context?) {
        mostrarImagen(imagenRef, imageView, context, true)
    }

    /** Sin Glide: decodifica el archivo y lo pone en la vista. */
    fun colocarImagenSinLibreria(imagenRef: ImagenRef?, imageView: ImageView?, context: Context?) {
        obtenerArchivo(imagenRef, context) { imageView?.setImageBitmap(BitmapFactory.decodeFile(it.path)) }
    }

    /** Deja la imagen en el dispositivo, sin mostrarla. */
    fun DescargaImagen(imagenRef: ImagenRef?, context: Context?) {
        mostrarImagen(imagenRef, null, context, false)
    }

    /** El asesor que ha iniciado sesión, de las preferencias "infoAsesor". */
    fun obtenerInfoVendedor(context: Context): modelo.Asesor {
        val prefs = context.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
        return modelo.Asesor().apply {
            nombre = prefs.getString("nombre", ""); email = prefs.getString("email", "")
            celular = prefs.getString("celular", ""); callcenter = prefs.getString("callcenter", "")
        }
    }

    fun setTipoLetra(vistas: List<TextView>, fuente: String, context: Context) {
        val tipoLetra = Typeface.createFromAsset(context.assets, fuente)
        vistas.forEach { it.typeface = tipoLetra }
    }

    /** Descarga Corporativos/{corporativo}/Media/{idMedia}, lo registra en Realm y lo entrega a myCallback. */
    fun readDataOK(myCallback: MyCallback, idMedia: String, context: Context) {
        Realm.init(context)
        FirebaseFirestore.getInstance().collection("Corporativos").document(obtenerCorporativo(context))
            .collection("Media").document(idMedia)
            .addSnapshotListener(ReadDataOkListener(DownloadFileFromURL(), idMedia, myCallback))
    }

    /** Agrega la unidad a las que se comparan: "DepartamentosComparar"/"arrayIdDptos", lista JSON de DptoComparar. */
    fun agregarDptoSharedPreferences(idUnidad: String, activity: Activity) {
        val prefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val guardados = prefs.getString("arrayIdDptos", null)?.let { Gson().fromJson(it, Array<DptoComparar>::class.java).toMutableList() } ?: mutableListOf()
        if (guardados.none { it.id == idUnidad }) guardados.add(DptoComparar().apply { id = idUnidad })
        prefs.edit().putString("arrayIdDptos", Gson().toJson(guardados)).commit()
    }

    /** Quita la unidad de las que se comparan. */
    fun eliminarDptoSharedPreferences(idUnidad: String, activity: Activity) {
        val prefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val guardados = prefs.getString("arrayIdDptos", null)?.let { Gson().fromJson(it, Array<DptoComparar>::class.java).toList() } ?: return
        prefs.edit().putString("arrayIdDptos", Gson().toJson(guardados.filter { it.id != idUnidad })).commit()
    }

    /** Con idUnidad, la agrega (con su nombre) o la quita si ya estaba; devuelve las unidades que se comparan. */
    fun agregarOEliminarDptosComparador(idUnidad: String?, activity: Activity, nombre: String): List<DptoComparar> {
        val prefs = activity.getSharedPreferences("DepartamentosComparar", Context.MODE_PRIVATE)
        val guardados = prefs.getString("arrayIdDptos", null)?.let { Gson().fromJson(it, Array<DptoComparar>::class.java).toMutableList() } ?: mutableListOf()
        if (idUnidad != null) {
            if (!guardados.removeAll { it.id == idUnidad }) guardados.add(DptoComparar().apply { id = idUnidad; this.nombre = nombre })
            prefs.edit().putString("arrayIdDptos", Gson().toJson(guardados)).commit()
        }
        return guardados
    }

    private fun mostrarImagen(imagenRef: ImagenRef?, imageView: ImageView?, context: Context?, crop: Boolean, listo: (File) -> Unit = {}) {
        obtenerArchivo(imagenRef, context) { archivo ->
            listo(archivo)
            if (imageView != null) {
                val peticion = Glide.with(context!!).load(archivo)
                (if (crop) peticion.centerCrop() else peticion).into(imageView)
            }
        }
    }

    /** El archivo de la imagen: el de Realm si sigue en el dispositivo, si no lo descarga. */
    private fun obtenerArchivo(imagenRef: ImagenRef?, context: Context?, usar: (File) -> Unit) {
        val idMedia = imagenRef?.idMedia
        if (idMedia == null || context == null) {
            Log.e("Utilerias", "Imagen sin idMedia")
            return
        }
        Realm.init(context)
        val media = consultaBD(imagenRef)
        if (media != null && File(media.path).exists()) {
            usar(File(media.path))
        } else {
            readDataOK(object : MyCallback {
                override fun onCallback(file: File) {
                    usar(file)
                }
            }, idMedia, context)
        }
    }
}
