// Stand-in for Firebase Storage (not served): gs://<any bucket>/<path> is the file <standin.data>/storage/<path>.
package com.google.firebase.storage

import standin.SampleData

class FirebaseStorage private constructor() {
    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        require(fullUrl.startsWith("gs://")) { "The storage Uri could not be parsed: $fullUrl" }
        // Drops the bucket name, which Firebase keeps in the reference.
        return StorageReference(fullUrl.removePrefix("gs://").substringAfter('/', "").trim('/'))
    }

    companion object {
        private val instancia = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage {
            SampleData.ensureLoaded()
            return instancia
        }
    }
}
