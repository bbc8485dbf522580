// Stand-in for Firestore's DocumentSnapshot (not served): a document's data at one moment; toObject maps it
// into a model class through Gson.
package com.google.firebase.firestore

import standin.Valores

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val datos: Map<String, Any?>?) {
    val id: String get() = reference.id

    /** The fields (a copy), or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    @get:JvmName("data")
    val data: Map<String, Any?>? get() = datos?.let { FirebaseFirestore.normalizar(it) as Map<String, Any?> }

    /** Java-style getter, as Kotlin callers of the real (Java) class may write it. */
    fun getData() = data

    fun exists() = datos != null

    /** A field by name or dotted path ("a.b"), null when missing. */
    fun get(field: String): Any? =
        FirebaseFirestore.normalizar(field.split('.').fold(datos as Any?) { v, parte -> (v as? Map<*, *>)?.get(parte) })

    fun getString(field: String) = get(field) as String?

    fun <T> toObject(valueType: Class<T>): T? = datos?.let { Valores.aObjeto(it, valueType) }
}
