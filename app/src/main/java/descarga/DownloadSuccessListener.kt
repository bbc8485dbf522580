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
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val media = MediaBD()
        media.nombre = imagen.nombre
        media.id = snapshot.id
        media.idDesarrollo = imagen.idDesarrollo
        media.activo = imagen.activo
        media.firma = imagen.firma
        media.eliminado = imagen.eliminado
        media.path = localFile.path
        realm.copyToRealmOrUpdate(media)
        realm.commitTransaction()
        listener.myCallback.onCallback(localFile)
    }
}
