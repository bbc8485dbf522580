// Stand-in for Firebase Storage's StorageReference (not served): an object path inside the storage folder.
package com.google.firebase.storage

import standin.SampleData
import java.io.File

class StorageReference internal constructor(private val ruta: String) {
    fun getFile(destinationFile: File) = FileDownloadTask(File(SampleData.folder, "storage/$ruta"), destinationFile)
}
