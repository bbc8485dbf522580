/*
 * Listens to one Firestore document and, once it holds data, maps it to ImagenDescarga and
 * downloads the stored file at its path into a temporary local file. Success and failure go to
 * DownloadSuccessListener and DownloadFailureListener, which receive this listener and the
 * snapshot.
 */
package descarga

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.storage.FirebaseStorage
import modelo.ImagenDescarga
import utilerias.MyCallback
import java.io.File

class ReadDataOkListener(private val downloader: DownloadFileFromURL, private val idMedia: String, val myCallback: MyCallback) : EventListener<DocumentSnapshot> {
    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        // A listen error is only logged, and no download starts for that event.
        if (e != null) {
            Log.e("", "Listen failed!", e)
            return
        }

        // A snapshot without data, such as a missing document, is ignored.
        if (snapshot!!.data!=null ){
            val imagenDescarga=snapshot.toObject(ImagenDescarga::class.java)
            var path=imagenDescarga !!.path

            val archivo=File(path)
            val firebaseStorage = FirebaseStorage.getInstance()
            var storageRef = firebaseStorage.getReferenceFromUrl("gs://storage.example/"+archivo)
            val localFile = File.createTempFile("images", "jpg")
            storageRef.getFile(localFile).addOnSuccessListener(DownloadSuccessListener(imagenDescarga,localFile,this,snapshot)).addOnFailureListener(DownloadFailureListener(this,snapshot))


        }

    }

}
