/*
 * Stand-in for the app's remote servers (app config, reachability, history sync, uploads), which
 * cannot be reached here. Started by the tests (and the start command) on this machine; the
 * app.server system property points the app's clients at it. It does the real work: the app list
 * comes from the data file beside it, history is kept per app and user and returned by time range,
 * and uploads are stored per kind.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class LocalServer private constructor(private val http: HttpServer) {
    private val history = HashMap<String, MutableList<JsonObject>>()
    private val uploads = HashMap<String, MutableList<JsonObject>>()

    init {
        http.createContext("/") { synchronized(this) { handle(it) } }
        http.start()
    }

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    fun stop() = http.stop(0)

    /** Runs with each upload's kind before the reply, as other work goes on during an upload. */
    var onUpload: (String) -> Unit = {}

    /** The upload batches received for one kind (temperature, transition, mi_temperature). */
    @Synchronized
    fun uploads(kind: String): List<JsonObject> = uploads[kind].orEmpty().toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val parts = path.trim('/').split("/")
        val post = exchange.requestMethod == "POST"
        when {
            path.endsWith("/app_info_list.json") ->
                reply(exchange, 200, LocalServer::class.java.getResource("app_info_list.json")!!.readText())
            path == "/" -> reply(exchange, 200, "{}")
            parts.size == 3 && parts[0] == "history" -> {
                val records = history.getOrPut(parts[1] + "/" + parts[2]) { mutableListOf() }
                if (post) {
                    records += body(exchange)
                    reply(exchange, 200, "{}")
                } else {
                    val query = exchange.requestURI.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=").toLong() }
                    val found = JsonArray()
                    records.filter { it["timeMillis"].asLong in query.getValue("start")..query.getValue("end") }.forEach(found::add)
                    reply(exchange, 200, found.toString())
                }
            }
            parts.size == 2 && parts[0] == "upload" && post -> {
                uploads.getOrPut(parts[1]) { mutableListOf() } += body(exchange)
                onUpload(parts[1])
                reply(exchange, 200, "{}")
            }
            else -> reply(exchange, 404, "{}")
        }
    }

    private fun body(exchange: HttpExchange) =
        JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts on a free loopback port. */
        fun start() = LocalServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
    }
}
