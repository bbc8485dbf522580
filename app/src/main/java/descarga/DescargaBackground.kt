/*
 * A started service that downloads each development's media files from Firebase Storage into
 * private app directories, one file at a time. onStartCommand reads the corporativo's Media
 * collection once. After that, descargarDesarrollo, descargarArchivo and terminarDesarrollo call
 * one another from the download listeners, walking development i and file j in order, so at most
 * one download is in flight. Every step shares desarrollos and media. Each saved file is recorded
 * through DownloadSuccessListener.registrar.
 */
package descarga

import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.IBinder
import android.os.StatFs
import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import io.realm.Realm
import java.io.File
import modelo.ImagenDescarga
import utilerias.Utilerias

/**
 * Descarga la media de los desarrollos del extra "json" (Corporativos/{corp}/Media con ese
 * idDesarrollo), uno tras otro, y la registra en Realm como DescargaMenu. Los terminados quedan en
 * "desarrollosDescargados"; los que faltan, en "desarrollosNoDescargados". Avisa por broadcast.
 */
class DescargaBackground : Service() {

    companion object {
        /**
         * ACTION_PROGRESO carries an Int extra "progreso" from 0 to 100. ACTION_FIN is sent only
         * when the walk reaches the end, not when it stops for lack of space.
         */
        const val ACTION_PROGRESO = "descarga.DescargaBackground.ACTION_PROGRESO"
        const val ACTION_FIN = "descarga.DescargaBackground.ACTION_FIN"
        const val ACTION_SIN_MEMORIA = "descarga.DescargaBackground.ACTION_SIN_MEMORIA"
        // Espacio libre que debe quedar antes de escribir cada archivo.
        const val MEMORIA_MINIMA = 50L * 1024 * 1024
    }

    /**
     * Development ids in download order. The index i used in every step points into this list.
     */
    private var desarrollos = listOf<String>()
    /**
     * Stays null until the first snapshot is accepted, and also serves as the guard that drops any
     * later snapshot.
     */
    private var media: List<DocumentSnapshot>? = null
    private var registro: ListenerRegistration? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra parses as an empty list. In that case the first snapshot leads straight
        // to progress 100, ACTION_FIN and stopSelf.
        desarrollos = Gson().fromJson(intent?.getStringExtra("json") ?: "[]", Array<String>::class.java).toList()
        // Realm has to be initialized before registrar opens the default instance.
        Realm.init(applicationContext)
        // Una sola lectura de la Media del corporativo para todos los desarrollos.
        registro = FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(this))
            .collection("Media").addSnapshotListener(EventListener<QuerySnapshot> { consulta, e ->
                registro?.remove()
                // The listener removes itself on its first call. This check still ignores any
                // snapshot delivered after media has been set.
                if (media != null) return@EventListener
                // On a read error, every development is added to the pending list. Jumping to
                // index size then sends progress 100 and ACTION_FIN and stops the service, without
                // ever touching the null media.
                if (e != null || consulta == null) {
                    Log.e("DescargaBackground", "Media", e)
                    guardarLista("desarrollosNoDescargados", desarrollos, listOf())
                    descargarDesarrollo(desarrollos.size)
                    return@EventListener
                }
                media = consulta.documents
                descargarDesarrollo(0)
            })
        return START_NOT_STICKY
    }

    private fun descargarDesarrollo(i: Int) {
        if (i >= desarrollos.size) {
            avisar(Intent(ACTION_PROGRESO).putExtra("progreso", 100))
            avisar(Intent(ACTION_FIN))
            stopSelf()
            return
        }
        // A development's files are the Media documents whose idDesarrollo equals its id. If no
        // document matches, the development finishes at once as complete.
        descargarArchivo(i, media!!.filter { it.getString("idDesarrollo") == desarrollos[i] }, 0, true)
    }

    private fun descargarArchivo(i: Int, documentos: List<DocumentSnapshot>, j: Int, completo: Boolean) {
        if (j >= documentos.size) {
            terminarDesarrollo(i, completo)
            return
        }
        val imagen = documentos[j].toObject(ImagenDescarga::class.java)!!
        val file = File(imagen.path)
        // The folder part of path becomes one private directory name with slashes replaced by
        // underscores. For example, a/b/c.jpg is saved as c.jpg in getDir's directory named a_b.
        val directory = ContextWrapper(this).getDir((file.parent ?: "").replace("/", "_"), Context.MODE_PRIVATE)
        // Checked before every file. With less than 50 MiB free, development i and every later one
        // are marked pending, ACTION_SIN_MEMORIA is sent, and the service stops without
        // ACTION_FIN.
        if (StatFs(directory.path).availableBytes < MEMORIA_MINIMA) {
            guardarLista("desarrollosNoDescargados", desarrollos.subList(i, desarrollos.size), listOf())
            avisar(Intent(ACTION_SIN_MEMORIA))
            stopSelf()
            return
        }
        val destino = File(directory, file.name)
        // The same path picks both the Storage object and the local file name, and the download is
        // written straight to destino.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket-placeholder.appspot.com/" + file).getFile(destino)
            .addOnSuccessListener {
                DownloadSuccessListener.registrar(imagen, documentos[j].id, destino.toString())
                // Progress is sent after every file except the last, which terminarDesarrollo
                // reports. For example, with 2 developments, i=0, 4 files and j=1: (0 + 2/4) * 100
                // / 2 = 25.
                if (j + 1 < documentos.size) {
                    avisar(Intent(ACTION_PROGRESO).putExtra("progreso", ((i + (j + 1f) / documentos.size) * 100 / desarrollos.size).toInt()))
                }
                descargarArchivo(i, documentos, j + 1, completo)
            }
            .addOnFailureListener { e ->
                Log.e("DescargaBackground", "Archivo " + imagen.path, e)
                // A failed file does not stop the walk; the rest of the development is still
                // fetched. completo stays false from then on, so the development ends up pending.
                descargarArchivo(i, documentos, j + 1, false)
            }
    }

    /** Un desarrollo completo pasa a descargados y sale de pendientes; uno incompleto queda pendiente. */
    private fun terminarDesarrollo(i: Int, completo: Boolean) {
        val id = listOf(desarrollos[i])
        if (completo) {
            guardarLista("desarrollosDescargados", id, listOf())
            guardarLista("desarrollosNoDescargados", listOf(), id)
        } else {
            guardarLista("desarrollosNoDescargados", id, listOf())
        }
        // Progress after development i is (i+1)*100/size, computed in integer division, so 1*100/3
        // = 33. The final 100 comes from descargarDesarrollo.
        if (i + 1 < desarrollos.size) {
            avisar(Intent(ACTION_PROGRESO).putExtra("progreso", (i + 1) * 100 / desarrollos.size))
        }
        descargarDesarrollo(i + 1)
    }

    /** Lista JSON de ids en prefs {nombre}/"desarrollos": agrega unos y quita otros. */
    private fun guardarLista(nombre: String, agregar: List<String>, quitar: List<String>) {
        val prefs = getSharedPreferences(nombre, Context.MODE_PRIVATE)
        // A missing key reads as an empty list.
        val actual = Gson().fromJson(prefs.getString("desarrollos", null) ?: "[]", Array<String>::class.java).toList()
        // Additions keep first-seen order without duplicates, and then removals win. For example,
        // [a,b] with agregar [b,c] and quitar [a] gives [b,c].
        val lista = (actual + agregar).distinct() - quitar.toSet()
        // commit writes synchronously, so each list is stored before the next broadcast or
        // stopSelf.
        prefs.edit().putString("desarrollos", Gson().toJson(lista)).commit()
    }

    private fun avisar(intent: Intent) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(intent.setPackage(packageName))
    }
}
