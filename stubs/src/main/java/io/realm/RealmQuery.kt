// Stand-in for Realm Java's RealmQuery (Realm needs Android-only native code): filters stored objects by field.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val clase: Class<E>, private var filas: List<E>) {
    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = apply {
        val campo = Realm.campos(clase).firstOrNull { it.name == fieldName }
            ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${clase.simpleName}'.")
        filas = filas.filter { campo.get(it) == value }
    }

    fun findFirst(): E? = filas.firstOrNull()

    fun findAll() = RealmResults(filas)
}
