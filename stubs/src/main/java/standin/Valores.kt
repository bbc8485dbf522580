// Helper of the Firestore stand-in: Firestore values to and from JSON, and Gson mapping of documents
// into model classes (Timestamp as {"_seconds","_nanoseconds"}, GeoPoint as {"_latitude","_longitude"}).
package standin

import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import com.google.gson.*
import java.lang.reflect.Type
import java.util.Date

internal object Valores {
    val gson: Gson = GsonBuilder()
        .par<Timestamp>(::sello) { leerSello(it) }
        .par<Date>({ sello(Timestamp(it)) }) { leerSello(it).toDate() }
        .par<GeoPoint>({ JsonObject().apply { addProperty("_latitude", it.latitude); addProperty("_longitude", it.longitude) } }) {
            GeoPoint(it["_latitude"].asDouble, it["_longitude"].asDouble)
        }
        .create()

    /** Maps stored fields into [cls] as Firestore's toObject does. */
    fun <T> aObjeto(datos: Map<String, Any?>, cls: Class<T>): T = gson.fromJson(gson.toJsonTree(datos), cls)

    /** A JSON value as Firestore holds it: Long/Double, String, Boolean, Map, List, Timestamp, GeoPoint. */
    fun deJson(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e.isJsonArray -> e.asJsonArray.map { deJson(it) }
        e.isJsonObject -> e.asJsonObject.let { o ->
            when {
                o.has("_seconds") && o.size() <= 2 -> leerSello(o)
                o.has("_latitude") && o.has("_longitude") && o.size() == 2 -> GeoPoint(o["_latitude"].asDouble, o["_longitude"].asDouble)
                else -> o.entrySet().associateTo(LinkedHashMap()) { it.key to deJson(it.value) }
            }
        }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isString -> e.asString
        else -> e.asString.toLongOrNull() ?: e.asDouble
    }

    private fun sello(t: Timestamp): JsonElement =
        JsonObject().apply { addProperty("_seconds", t.seconds); addProperty("_nanoseconds", t.nanoseconds) }

    private fun leerSello(o: JsonObject) = Timestamp(o["_seconds"].asLong, o["_nanoseconds"]?.asInt ?: 0)

    private inline fun <reified T> GsonBuilder.par(crossinline escribir: (T) -> JsonElement, crossinline leer: (JsonObject) -> T) =
        registerTypeAdapter(T::class.java, object : JsonSerializer<T>, JsonDeserializer<T> {
            override fun serialize(v: T, t: Type, c: JsonSerializationContext) = escribir(v)
            override fun deserialize(e: JsonElement, t: Type, c: JsonDeserializationContext) = leer(e.asJsonObject)
        })
}
