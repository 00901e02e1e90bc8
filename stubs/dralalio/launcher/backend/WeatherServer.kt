// Stand-in for the weather server behind /api/weather2 and the token it wants, which are not
// here: a small HTTP server on 127.0.0.1 that issues tokens at /api/token and answers
// /api/weather2 for the lat, long and lang it is asked, with weather worked out from the place.
package dralalio.launcher.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sin

class WeatherServer(private val issueTokens: Boolean = true) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tokens = HashSet<String>()

    /** Weather requests answered, and how many of the next ones fail with 503. */
    val weatherRequests = AtomicInteger()
    val failNext = AtomicInteger()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/token") { exchange ->
            if (!issueTokens) return@createContext exchange.reply(403, "{}")
            val token = UUID.randomUUID().toString()
            synchronized(tokens) { tokens += token }
            exchange.reply(200, JSONObject().put("token", token).toString())
        }
        server.createContext("/api/weather2") { exchange -> weather(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun weather(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (synchronized(tokens) { token !in tokens }) return exchange.reply(401, "{}")
        if (failNext.getAndUpdate { maxOf(0, it - 1) } > 0) return exchange.reply(503, "{}")
        weatherRequests.incrementAndGet()
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val lat = query["lat"]?.toDoubleOrNull() ?: return exchange.reply(400, "{}")
        val long = query["long"]?.toDoubleOrNull() ?: return exchange.reply(400, "{}")
        val lang = query["lang"] ?: "en"
        // Warmer towards the equator, a little warmer or colder along the longitude.
        val temperature = round((30 - abs(lat) * 0.6 + 5 * sin(Math.toRadians(long))) * 10) / 10
        val code = when {
            temperature < 0 -> 600
            temperature < 15 -> 803
            else -> 800
        }
        val description = DESCRIPTIONS[lang]?.get(code) ?: DESCRIPTIONS.getValue("en").getValue(code)
        exchange.reply(200, JSONObject().put("timestamp", System.currentTimeMillis()).put("lat", lat).put("long", long)
            .put("lang", lang).put("temperature", temperature).put("code", code).put("description", description).toString())
    }

    private fun HttpExchange.reply(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        private val DESCRIPTIONS = mapOf(
            "en" to mapOf(600 to "snow", 803 to "broken clouds", 800 to "clear sky"),
            "de" to mapOf(600 to "Schnee", 803 to "aufgelockerte Bewölkung", 800 to "klarer Himmel"),
        )
    }
}
