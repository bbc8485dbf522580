// Stand-in for Firestore's DocumentReference (not served): a document of the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import standin.Valores

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, FirebaseFirestore.ruta("$path/$collectionPath", false))

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.snapshot(path))

    @Suppress("UNCHECKED_CAST")
    fun set(data: Any): Task<Void?> {
        db.escribir(path, data as? Map<String, Any?> ?: Valores.deJson(Valores.gson.toJsonTree(data)) as Map<String, Any?>)
        return Tasks.forResult(null)
    }

    fun update(data: Map<String, Any?>): Task<Void?> {
        val actual = db.leer(path)
            ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
        // Merges top-level keys only, so a dotted key such as "a.b" is stored as one field, where
        // Firestore's update sets the nested field.
        db.escribir(path, actual + data)
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = db.escuchar(path, false, listener)

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
}
