// Stands for the corporativo's SalesForce CRM (the host of configCRM.authorizeUri, the app's
// crm.FuncionesCRMSalesForce): a plain HTTP server on loopback answering the REST calls the app
// makes, a Lead search by e-mail (parameterizedSearch), a new Lead (sobjects/Lead) and a new quote
// (sobjects/Cotizacion__c, from FuncionesCRMCotizar), keeping the records in memory and, when given
// a folder, one <id>.json file per record there.
package standin.crm

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class CRMServer(private val carpeta: File? = null, private val puerto: Int = 0) {

    private var server: HttpServer? = null
    private val gson = Gson()
    private val contador = AtomicInteger()
    val leads = ConcurrentHashMap<String, JsonObject>()
    val cotizaciones = ConcurrentHashMap<String, JsonObject>()

    /** The sobjects it takes: their id prefix, where it keeps them and the fields they need. */
    private val sobjects = mapOf("Lead" to Triple("00Q", leads, listOf("LastName", "Email")),
        "Cotizacion__c" to Triple("a00", cotizaciones, listOf("Lead__c", "Unidad__c")))

    val port: Int get() = server!!.address.port
    val url: String get() = "http://${server!!.address.address.hostAddress}:$port/"

    fun start(): CRMServer {
        carpeta?.listFiles { f -> f.name.endsWith(".json") }?.forEach { f ->
            val id = f.name.removeSuffix(".json")
            sobjects.values.firstOrNull { id.startsWith(it.first) }?.second?.put(id, gson.fromJson(f.readText(), JsonObject::class.java))
        }
        contador.set((leads.keys + cotizaciones.keys).mapNotNull { it.drop(3).toIntOrNull() }.maxOrNull() ?: 0)
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0).apply {
            createContext("/services/data/") { atender(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * Never reads the Authorization header, so every request is answered; Salesforce's REST API
     * rejects calls without a valid session with 401.
     */
    private fun atender(ex: HttpExchange) {
        val ruta = ex.requestURI.path.trimEnd('/')
        val parametros = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            ex.requestMethod == "GET" && ruta.endsWith("/parameterizedSearch") -> {
                val correo = parametros["q"] ?: ""
                // Matches only a Lead's Email, equal to q ignoring case, and ignores every other
                // parameter; Salesforce's parameterizedSearch runs a text search over the q term
                // across records.
                val encontrados = leads.entries.filter { it.value.get("Email")?.asString.equals(correo, true) }.map { (id, lead) ->
                    lead.deepCopy().apply { addProperty("Id", id) }
                }
                responder(ex, 200, mapOf("searchRecords" to encontrados))
            }
            ex.requestMethod == "POST" && ruta.substringBeforeLast('/').endsWith("/sobjects") && ruta.substringAfterLast('/') in sobjects -> {
                val (prefijo, registros, requeridos) = sobjects.getValue(ruta.substringAfterLast('/'))
                val registro = gson.fromJson(String(ex.requestBody.readBytes(), Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()
                val faltan = requeridos.filter { registro.get(it)?.asString.isNullOrBlank() }
                if (faltan.isNotEmpty()) {
                    responder(ex, 400, listOf(mapOf("message" to "Required fields are missing: $faltan", "errorCode" to "REQUIRED_FIELD_MISSING", "fields" to faltan)))
                } else {
                    val id = prefijo + "%015d".format(contador.incrementAndGet())
                    registros[id] = registro
                    carpeta?.let { it.mkdirs(); File(it, "$id.json").writeText(gson.toJson(registro)) }
                    responder(ex, 201, mapOf("id" to id, "success" to true, "errors" to emptyList<Any>()))
                }
            }
            else -> responder(ex, 404, listOf(mapOf("message" to "The requested resource does not exist", "errorCode" to "NOT_FOUND")))
        }
    }

    private fun responder(ex: HttpExchange, codigo: Int, cuerpo: Any) {
        val json = gson.toJson(cuerpo).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(codigo, json.size.toLong())
        ex.responseBody.use { it.write(json) }
    }
}

/** Standalone: `[port] [folder]`, else the system properties standin.crm.port (8026) and standin.crm.leads (crm-leads). */
fun main(args: Array<String>) {
    val port = (args.getOrNull(0) ?: System.getProperty("standin.crm.port", "8026")).toInt()
    val carpeta = File(args.getOrNull(1) ?: System.getProperty("standin.crm.leads", "crm-leads"))
    val server = CRMServer(carpeta, port).start()
    println("CRM stand-in at ${server.url}, leads in ${carpeta.absolutePath}")
}
