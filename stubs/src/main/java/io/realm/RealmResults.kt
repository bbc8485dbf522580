// Stand-in for Realm Java's RealmResults (Realm needs Android-only native code): the objects a query found.
package io.realm

class RealmResults<E> internal constructor(private val filas: List<E>) : AbstractList<E>() {
    override val size get() = filas.size
    override fun get(index: Int) = filas[index]
}
