// Stands for the corporativo's mail web service (configEmailServices.urlRoot, the app's remoto.WS):
// a plain HTTP server on loopback that takes updateCustomerDetail, enviarVideo and enviarCroquis as
// the app sends them and, instead of mailing, writes each message into an outbox folder.
package standin.mail

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/** Each message goes to outbox/<time>-<n>/: mensaje.json (the call and its fields) and the attachment. */
class MailServer(val outbox: File, private val puerto: Int = 0) {

    /**
     * Null until start() and again after stop(); port and url throw through !! while it is null.
     */
    private var server: HttpServer? = null
    /**
     * Numbers the messages, so two saved within the same millisecond still get separate outbox
     * folders.
     */
    private val contador = AtomicInteger()
    /**
     * With HTML escaping off, characters such as '<', '=' or '&' stay literal in mensaje.json and
     * in the replies.
     */
    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    /**
     * With puerto 0 the system picks a free port, and this reads back the one actually bound.
     */
    val port: Int get() = server!!.address.port
    val url: String get() = "http://${server!!.address.address.hostAddress}:$port/"

    /**
     * Binds to the loopback address only and returns this, so main can chain start() onto the
     * constructor.
     */
    fun start(): MailServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0).apply {
            createContext("/") { atender(it) }
            start()
        }
        return this
    }

    /**
     * stop(0) closes at once, without waiting for exchanges still in progress.
     */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun atender(ex: HttpExchange) {
        // The call is the last path segment, so "/ws/enviarVideo/" gives "enviarVideo".
        val llamada = ex.requestURI.path.trimEnd('/').substringAfterLast('/')
        val tipo = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val cuerpo = ex.requestBody.readBytes()
        val campos = linkedMapOf<String, String>("llamada" to llamada)
        var adjunto: Pair<String, ByteArray>? = null
        if (tipo.startsWith("multipart/form-data")) {
            // The boundary may be quoted in the header, so quotes are trimmed.
            adjunto = leerMultipart(cuerpo, tipo.substringAfter("boundary=").trim('"'), campos)
        } else {
            // Otherwise the body is read as a URL-encoded form: pieces without '=' are dropped,
            // and a repeated field keeps its last value.
            String(cuerpo, Charsets.UTF_8).split('&').filter { '=' in it }.forEach {
                campos[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
        }
        // The checks run in this order, so a GET to an unknown call gets 405, not 404.
        val error = when {
            ex.requestMethod != "POST" -> 405 to "Método no permitido"
            llamada !in listOf("updateCustomerDetail", "enviarVideo", "enviarCroquis") -> 404 to "Llamada desconocida: $llamada"
            // correo must be one '@' between non-space text: "a@b" passes, "a@b@c" and "a b@c"
            // fail.
            !Regex("[^@\\s]+@[^@\\s]+").matches(campos["correo"] ?: "") -> 400 to "Destinatario no válido"
            // Only enviarVideo may come without an attachment.
            llamada != "enviarVideo" && adjunto == null -> 400 to "Falta el archivo adjunto"
            else -> null
        }
        // Only accepted messages are written, but every request gets a JSON reply.
        if (error == null) guardar(campos, adjunto)
        responder(ex, error?.first ?: 200, error?.second ?: "Correo enviado a ${campos["correo"]}")
    }

    private fun leerMultipart(cuerpo: ByteArray, boundary: String, campos: MutableMap<String, String>): Pair<String, ByteArray>? {
        var adjunto: Pair<String, ByteArray>? = null
        // ISO-8859-1 maps each byte to one char and back, so splitting as text keeps binary
        // attachments byte for byte.
        for (parte in String(cuerpo, Charsets.ISO_8859_1).split("--$boundary")) {
            val fin = parte.indexOf("\r\n\r\n")
            if (fin < 0) continue
            // Headers are decoded again as UTF-8, so non-ASCII field and file names survive.
            val cabeceras = String(parte.substring(0, fin).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            val datos = parte.substring(fin + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            // The \b keeps "filename=" from matching as the name; parts with no name, such as the
            // preamble and the closing "--", are skipped.
            val nombre = Regex("\\bname=\"([^\"]*)\"").find(cabeceras)?.groupValues?.get(1) ?: continue
            val archivo = Regex("filename=\"([^\"]*)\"").find(cabeceras)?.groupValues?.get(1)
            // File(...).name drops any folders from the client's file name; an empty one falls
            // back to the field name, and with several files the last one wins.
            if (archivo != null) adjunto = (File(archivo).name.ifEmpty { nombre }) to datos
            else campos[nombre] = String(datos, Charsets.UTF_8)
        }
        return adjunto
    }

    private fun guardar(campos: MutableMap<String, String>, adjunto: Pair<String, ByteArray>?) {
        val dir = File(outbox, SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(Date()) + "-" + contador.incrementAndGet())
        dir.mkdirs()
        if (adjunto != null) {
            File(dir, adjunto.first).writeBytes(adjunto.second)
            // The attachment's name is added to the fields so mensaje.json points to it; a form
            // field named adjunto is overwritten.
            campos["adjunto"] = adjunto.first
        }
        File(dir, "mensaje.json").writeText(gson.toJson(campos))
    }

    private fun responder(ex: HttpExchange, codigo: Int, msg: String) {
        // status is "ok" only for 200, and toByteArray encodes as UTF-8, matching the Content-Type
        // below.
        val json = gson.toJson(mapOf("msg" to msg, "status" to if (codigo == 200) "ok" else "error")).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // The length must be the byte count of the encoded reply, not its character count.
        ex.sendResponseHeaders(codigo, json.size.toLong())
        ex.responseBody.use { it.write(json) }
    }
}

/** Standalone: `[port] [outbox]`, else the system properties standin.mail.port (8025) and standin.mail.outbox (outbox). */
fun main(args: Array<String>) {
    // An argument wins over the system property, which wins over the default; a non-numeric port
    // throws NumberFormatException.
    val port = (args.getOrNull(0) ?: System.getProperty("standin.mail.port", "8025")).toInt()
    val outbox = File(args.getOrNull(1) ?: System.getProperty("standin.mail.outbox", "outbox"))
    val server = MailServer(outbox, port).start()
    println("Mail service stand-in at ${server.url}, outbox ${outbox.absolutePath}")
}
