package com.eltavex.canales.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class VerticalsRepository(context: Context) {

    /**
     * Unknown keys are ignored, so extra feed fields don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val cacheFile = File(context.filesDir, "verticals-cache.json")

    /** Caché local, o un feed vacío si falta o no se puede leer. */
    fun loadLocal(): VerticalsFeed = try {
        parse(cacheFile.readText())
    } catch (e: Throwable) {
        VerticalsFeed()
    }

    /** Descarga el verticals.json en vivo; null si la URL no vale o falla la descarga o el análisis. */
    suspend fun fetchRemote(): VerticalsFeed? {
        val url = feedUrl() ?: return null
        return withContext(Dispatchers.IO) {
            // Timeouts, HTTP errors, decode errors and cache write failures all end as null here.
            runCatching {
                // El parámetro t cambia cada 10 minutos para saltarse cachés intermedias.
                val conn = URL(serverUrl("$url?t=${System.currentTimeMillis() / 600_000}"))
                    .openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 10_000
                    conn.readTimeout = 20_000
                    val text = conn.inputStream.bufferedReader().use { it.readText() }
                    // Parse before writing, so the cache is only replaced by text that decodes and
                    // a bad download keeps the old cache.
                    parse(text).also { cacheFile.writeText(text) }
                } finally {
                    // Closes the connection even when reading or parsing throws.
                    conn.disconnect()
                }
            }.getOrNull()
        }
    }

    private fun parse(text: String): VerticalsFeed =
        json.decodeFromString(VerticalsFeed.serializer(), text)

    companion object {
        /** URL de verticals.json junto a events.json; null si la URL no termina en /events.json. */
        fun feedUrl(eventsUrl: String = "https://feeds.example/storage/v1/object/public/live/events.json"): String? {
            val base = eventsUrl.substringBefore('?')
            if (!base.endsWith("/events.json")) return null
            return base.removeSuffix("events.json") + "verticals.json"
        }
    }
}
