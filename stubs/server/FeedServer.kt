/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP server on loopback
 * (JDK only) serving the feeds the app reads from the data files beside this one, and computing
 * the rest from its input: event times relative to now, weather for the asked area, title search,
 * the release's size and SHA-256 from the APK it serves, the HLS playlists, and the analytics
 * batches it receives (kept for tests to read). Tests and the start run it in-process.
 */
package com.eltavex.canales.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class FeedServer(private val dataDir: File = File("stubs/server/data")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Feed files (by name) answered with HTTP 500, to try the app's failure paths. */
    val failing: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** The analytics events received, oldest first. */
    val analytics: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())

    /** The request paths received, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** `http://127.0.0.1:PORT`, the value for the `canales.server` setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { exchange.reply(500, "error") } }
        server.start()
    }

    /** Points the app at this server through the `canales.server` setting. */
    fun use(): FeedServer = apply { System.setProperty("canales.server", url) }

    override fun close() {
        if (System.getProperty("canales.server") == url) System.clearProperty("canales.server")
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests += path
        val name = path.substringAfterLast('/')
        if (name in failing) return exchange.reply(500, "failing")
        when {
            path == "/functions/v1/analytics" && exchange.requestMethod == "POST" -> {
                val body = Json.parseToJsonElement(exchange.requestBody.bufferedReader().readText()).jsonObject
                analytics += body.getValue("events").jsonArray.map { it.jsonObject }
                exchange.reply(200, "{}")
            }
            path == "/functions/v1/weather" -> weather(query["area"].orEmpty())
                ?.let { exchange.reply(200, it.toString()) } ?: exchange.reply(404, "unknown area")
            path == "/functions/v1/titles" -> exchange.reply(200, titles(query["q"].orEmpty()).toString())
            path.startsWith("/hls/") && name.endsWith(".m3u8") -> exchange.reply(200, playlist(), "application/vnd.apple.mpegurl")
            path.startsWith("/hls/") -> exchange.replyBytes(File(dataDir, "segment.ts").readBytes(), "video/mp2t")
            name == "canales.apk" -> exchange.replyBytes(File(dataDir, name).readBytes(), "application/vnd.android.package-archive")
            name == "events.json" -> exchange.reply(200, events().toString())
            name == "release.json" -> exchange.reply(200, release().toString())
            File(dataDir, name).isFile && path.startsWith("/storage/") -> exchange.reply(200, File(dataDir, name).readText())
            else -> exchange.reply(404, "not found")
        }
    }

    private fun read(name: String): JsonElement = Json.parseToJsonElement(File(dataDir, name).readText())

    /** Event starts are kept as minutes from now and served as UTC times. */
    private fun events(): JsonObject {
        val feed = read("events.json").jsonObject
        val now = System.currentTimeMillis() / 60_000 * 60_000
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val events = feed.getValue("events").jsonArray.map { event ->
            val minutes = event.jsonObject.getValue("start").jsonPrimitive.int
            JsonObject(event.jsonObject + ("start" to JsonPrimitive(format.format(now + minutes * 60_000L))))
        }
        return JsonObject(feed + ("events" to JsonArray(events)))
    }

    /** The release feed, with the size and SHA-256 of the APK served. */
    private fun release(): JsonObject {
        val apk = File(dataDir, "canales.apk").readBytes()
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        return JsonObject(read("release.json").jsonObject + mapOf("sizeBytes" to JsonPrimitive(apk.size), "sha256" to JsonPrimitive(sha)))
    }

    /** The report for a place of the table (empty area: the default place), or null. */
    private fun weather(area: String): JsonObject? {
        val place = read("weather.json").jsonObject[area]?.jsonObject ?: return null
        return buildJsonObject {
            put("updatedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis()))
            put("place", buildJsonObject { put("name", place.getValue("name")); put("country", place.getValue("country")) })
            listOf("temperatureC", "symbol", "windKmh", "alerts").forEach { key -> place[key]?.let { put(key, it) } }
            put("alertsSupported", place.getValue("country").jsonPrimitive.content == "US")
            put("attribution", "Feed server stand-in")
        }
    }

    /** Titles whose name holds every word of [query], ignoring case and accents. */
    private fun titles(query: String): JsonObject {
        val words = normalize(query).split(' ').filter { it.isNotEmpty() }
        val items = read("titles.json").jsonObject.getValue("items").jsonArray.filter { item ->
            val title = normalize(item.jsonObject.getValue("title").jsonPrimitive.content)
            words.isNotEmpty() && words.all { it in title }
        }
        return JsonObject(mapOf("items" to JsonArray(items)))
    }

    private fun normalize(text: String) =
        Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

    private fun HttpExchange.reply(code: Int, body: String, type: String = "application/json") =
        replyBytes(body.toByteArray(), type, code)

    private fun HttpExchange.replyBytes(bytes: ByteArray, type: String, code: Int = 200) {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /** A live playlist: the last three 2-second segments by the clock, each the placeholder segment. */
    private fun playlist(): String {
        val sequence = System.currentTimeMillis() / 2_000 - 2
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:$sequence\n" +
            (sequence..sequence + 2).joinToString("") { "#EXTINF:2.0,\nsegment-$it.ts\n" }
    }
}
