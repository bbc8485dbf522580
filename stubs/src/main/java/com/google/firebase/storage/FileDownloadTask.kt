// Stand-in for Firebase Storage's FileDownloadTask (not served): copies the stored file into the destination
// when the main looper runs, reporting progress; a missing object fails the task.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FileDownloadTask internal constructor(origen: File, destino: File) : StorageTask<FileDownloadTask.TaskSnapshot>() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    init {
        /**
         * Copies the whole file on the main thread, where Firebase downloads on a background
         * thread.
         */
        Handler(Looper.getMainLooper()).post {
            try {
                // Fails with FileNotFoundException, where Firebase fails with a StorageException.
                if (!origen.isFile) throw FileNotFoundException("Object does not exist at location: ${origen.path}")
                val total = origen.length()
                var copiados = 0L
                destino.absoluteFile.parentFile?.mkdirs()
                origen.inputStream().use { entrada ->
                    destino.outputStream().use { salida ->
                        val bufer = ByteArray(64 * 1024)
                        while (true) {
                            val n = entrada.read(bufer)
                            if (n < 0) break
                            salida.write(bufer, 0, n)
                            copiados += n
                            TaskSnapshot(copiados, total).let { s -> progreso.forEach { it.onProgress(s) } }
                        }
                    }
                }
                fuente.setResult(TaskSnapshot(copiados, total))
            } catch (e: IOException) {
                fuente.setException(e)
            }
        }
    }
}
