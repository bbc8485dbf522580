// Stand-in for Realm Java's Realm (its native core runs only on Android): an object store in memory;
// objects are copied in by reflection and matched by their @PrimaryKey field.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor() : Closeable {
    private var enTransaccion = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /**
     * Copies the stored list at call time, so the query and its RealmResults never update later,
     * unlike Realm's live results.
     */
    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> =
        @Suppress("UNCHECKED_CAST")
        RealmQuery(clazz, synchronized(almacen) { almacen[clazz]?.toList() ?: emptyList() } as List<E>)

    fun beginTransaction() {
        check(!enTransaccion) { "The Realm is already in a write transaction." }
        enTransaccion = true
    }

    fun commitTransaction() {
        check(enTransaccion) { "Changes cannot be committed while not in a write transaction." }
        enTransaccion = false
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            // A throwing execute leaves its writes in the store; Realm instead cancels the
            // transaction, discarding them, before rethrowing.
            enTransaccion = false
        }
    }

    /** Stores a copy of [obj], or copies it over the stored object with the same primary key; returns the stored one. */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        check(enTransaccion) { "Cannot modify managed objects outside of a write transaction." }
        val clase = obj.javaClass
        val campos = campos(clase)
        val clave = campos.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            ?: throw IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: ${clase.simpleName}")
        synchronized(almacen) {
            val lista = almacen.getOrPut(clase) { mutableListOf() }
            val guardado = lista.firstOrNull { clave.get(it) == clave.get(obj) }
                ?: clase.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { lista += it }
            campos.forEach { it.set(guardado, it.get(obj)) }
            @Suppress("UNCHECKED_CAST")
            return guardado as E
        }
    }

    /**
     * Empty in this stub; Realm's close releases the instance, and using it afterwards throws
     * IllegalStateException.
     */
    override fun close() {}

    companion object {
        private val almacen = HashMap<Class<*>, MutableList<Any>>()
        @Volatile private var iniciado = false
        @Volatile private var porHilo = ThreadLocal.withInitial { Realm() }

        @JvmStatic
        fun init(context: Context) {
            iniciado = true
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            check(iniciado) { "Call `Realm.init(Context)` before calling this method." }
            return porHilo.get()
        }

        /** Empties the store as on a fresh install (standin.SampleData.load). */
        internal fun reiniciar() {
            synchronized(almacen) { almacen.clear() }
            porHilo = ThreadLocal.withInitial { Realm() }
            iniciado = false
        }

        internal fun campos(clase: Class<*>): List<Field> =
            generateSequence(clase) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .onEach { it.isAccessible = true }.toList()
    }
}
