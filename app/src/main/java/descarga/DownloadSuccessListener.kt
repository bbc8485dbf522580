/*
 * Turns a finished Storage download into a MediaBD row in Realm and then passes the local file on.
 * The companion's registrar is that shared step. DescargaBackground also calls it directly with a
 * document id and a destination path.
 */
package descarga

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.storage.FileDownloadTask
import io.realm.Realm
import java.io.File
import modelo.ImagenDescarga
import modelo.MediaBD

/** Registra el archivo descargado en Realm (MediaBD, id del documento) y lo entrega al callback. */
class DownloadSuccessListener(private val imagen: ImagenDescarga, private val localFile: File, private val listener: ReadDataOkListener, private val snapshot: DocumentSnapshot) : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    override fun onSuccess(taskSnapshot: FileDownloadTask.TaskSnapshot) {
        // Registering first means the Realm row already exists when the callback receives the
        // file.
        registrar(imagen, snapshot.id, localFile.path)
        listener.myCallback.onCallback(localFile)
    }

    companion object {
        /** Guarda (o actualiza) el renglón MediaBD del archivo descargado. */
        fun registrar(imagen: ImagenDescarga, id: String, path: String) {
            val realm = Realm.getDefaultInstance()
            // Every field is copied into a new MediaBD inside one transaction, so the row appears
            // complete. path is the local file, not the Storage path.
            realm.beginTransaction()
            val media = MediaBD()
            media.nombre = imagen.nombre
            media.id = id
            media.idDesarrollo = imagen.idDesarrollo
            media.activo = imagen.activo
            media.firma = imagen.firma
            media.eliminado = imagen.eliminado
            media.path = path
            realm.copyToRealmOrUpdate(media)
            realm.commitTransaction()
        }
    }
}
