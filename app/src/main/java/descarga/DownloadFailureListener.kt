/*
 * Logs a failed download under the tag "Descarga" with the id of its Firestore document and does
 * nothing else.
 */
package descarga

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentSnapshot

class DownloadFailureListener(private val listener: ReadDataOkListener, private val snapshot: DocumentSnapshot) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("Descarga", "Falló " + snapshot.id, e)
    }
}
