// Stand-in for Firestore's QuerySnapshot (not served): the documents of a collection at one moment, by id.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(@get:JvmName("documents") val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    /** Java-style getter, as Kotlin callers of the real (Java) class may write it. */
    fun getDocuments() = documents

    val isEmpty: Boolean get() = documents.isEmpty()

    override fun iterator() = documents.iterator()
}
