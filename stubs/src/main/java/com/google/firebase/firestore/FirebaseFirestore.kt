// Stand-in for Cloud Firestore (not served): a document store in memory, seeded by standin.SampleData;
// snapshot listeners get the current state and every later change on the main thread. It also does
// the absent backend's part: each quote added to Corporativos/{c}/CotizacionesLocales goes, under its id,
// into the month index Corporativos/{c}/CotizacionesLocales_Indices/{yyyy-MM of its fechaAlta}.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.Timestamp
import standin.SampleData
import standin.Valores
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {
    private val documentos = TreeMap<String, Map<String, Any?>>()
    private val escuchas = CopyOnWriteArrayList<Escucha>()

    private class Escucha(val ruta: String, val coleccion: Boolean, val listener: EventListener<Any>)

    fun collection(collectionPath: String) = CollectionReference(this, ruta(collectionPath, false))

    internal fun leer(ruta: String): Map<String, Any?>? = synchronized(documentos) { documentos[ruta] }

    internal fun snapshot(ruta: String) = DocumentSnapshot(DocumentReference(this, ruta), leer(ruta))

    internal fun consulta(coleccion: String) = QuerySnapshot(synchronized(documentos) {
        documentos.keys.filter { it.substringBeforeLast('/') == coleccion }.map { snapshot(it) }
    })

    internal fun escribir(ruta: String, datos: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val nuevo = synchronized(documentos) { documentos.put(ruta, normalizar(datos) as Map<String, Any?>) == null }
        escuchas.filter { it.ruta == ruta || (it.coleccion && it.ruta == ruta.substringBeforeLast('/')) }.forEach { enviar(it) }
        if (nuevo) indexarCotizacion(ruta)
    }

    /** The backend's index of quotes: a new Corporativos/{c}/CotizacionesLocales/{id} goes under {id} into its month's index. */
    private fun indexarCotizacion(ruta: String) {
        val partes = ruta.split('/')
        if (partes.size != 4 || partes[0] != "Corporativos" || partes[2] != "CotizacionesLocales") return
        synchronized(documentos) {
            val cotizacion = leer(ruta)!!
            val fecha = (cotizacion["fechaAlta"] as? Timestamp)?.toDate() ?: return
            val indice = "Corporativos/${partes[1]}/CotizacionesLocales_Indices/" + SimpleDateFormat("yyyy-MM").format(fecha)
            escribir(indice, (leer(indice) ?: emptyMap()) + (partes[3] to cotizacion))
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun escuchar(ruta: String, coleccion: Boolean, listener: EventListener<*>): ListenerRegistration {
        val escucha = Escucha(ruta, coleccion, listener as EventListener<Any>)
        escuchas += escucha
        enviar(escucha)
        return ListenerRegistration { escuchas.remove(escucha) }
    }

    private fun enviar(escucha: Escucha) {
        val valor: Any = if (escucha.coleccion) consulta(escucha.ruta) else snapshot(escucha.ruta)
        Handler(Looper.getMainLooper()).post { if (escucha in escuchas) escucha.listener.onEvent(valor, null) }
    }

    companion object {
        private val instancia = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore {
            SampleData.ensureLoaded()
            return instancia
        }

        internal fun cargar(documentos: Map<String, Map<String, Any?>>) {
            instancia.escuchas.clear()
            synchronized(instancia.documentos) { instancia.documentos.clear() }
            documentos.forEach { (ruta, datos) -> instancia.escribir(ruta(ruta, true), datos) }
        }

        /** Checks a path: a document path has an even number of segments, a collection path an odd one. */
        internal fun ruta(ruta: String, documento: Boolean): String {
            val partes = ruta.trim('/').split('/')
            require(partes.none { it.isEmpty() } && (partes.size % 2 == 0) == documento) {
                "Invalid ${if (documento) "document" else "collection"} reference: $ruta"
            }
            return partes.joinToString("/")
        }

        /** A value as Firestore stores it (deep copy): Long/Double numbers, Timestamp for dates. */
        internal fun normalizar(v: Any?): Any? = when (v) {
            null, is String, is Boolean, is Long, is Double, is Timestamp, is GeoPoint, is DocumentReference -> v
            is Float -> v.toDouble()
            is Number -> v.toLong()
            is Date -> Timestamp(v)
            is FieldValue -> Timestamp.now()
            is Map<*, *> -> v.entries.associateTo(LinkedHashMap()) { it.key.toString() to normalizar(it.value) }
            is Iterable<*> -> v.map { normalizar(it) }
            is Array<*> -> v.map { normalizar(it) }
            else -> Valores.deJson(Valores.gson.toJsonTree(v))
        }
    }
}
