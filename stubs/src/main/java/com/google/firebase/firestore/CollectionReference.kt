// Stand-in for Firestore's CollectionReference (not served): a collection of the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    /** A new document with an auto id (20 letters and digits, as Firestore makes them). */
    fun document(): DocumentReference = document(String(CharArray(20) { LETRAS[Random.nextInt(LETRAS.length)] }))

    fun document(documentPath: String) = DocumentReference(db, FirebaseFirestore.ruta("$path/$documentPath", true))

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        ref.set(data)
        return Tasks.forResult(ref)
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = db.escuchar(path, true, listener)

    private companion object {
        const val LETRAS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
