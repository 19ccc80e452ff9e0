package com.eltavex.canales.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Agenda deportiva: descarga remota guardada en caché local y, si no hay caché, los
 * datos de fábrica (asset). Sin caducidad local: si la red cae, queda lo último bajado.
 */
class EventsRepository(private val context: Context) {

    /**
     * Keys the model does not declare are ignored, so added feed fields do not break parsing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val cacheFile = File(context.filesDir, CACHE_FILE)

    /** Siempre algo que mostrar: caché descargado → asset de fábrica. Nunca null. */
    fun loadLocal(): EventsFeed {
        // The return exits loadLocal. A missing or unparsable cache falls through to the asset,
        // and an error reading the asset is not caught.
        runCatching { return parse(cacheFile.readText()) }
        return parse(context.assets.open(ASSET_FILE).bufferedReader().use { it.readText() })
    }

    /** Descarga fresca sin caché HTTP; el parámetro `t` cambia cada minuto para no
     *  recibir una copia cacheada. Si va bien, guarda la respuesta en caché. Null ante
     *  cualquier error. */
    suspend fun fetchRemote(): EventsFeed? {
        val url = "https://canales-feed.example/storage/v1/object/public/live/events.json"
        if (url.isEmpty()) return null // sin URL configurada: datos de fábrica, sin error
        return withContext(Dispatchers.IO) {
            runCatching {
                // t is minutes since epoch, so it changes once a minute. For example,
                // 1,700,000,000,000 ms gives t=28333333.
                val busted = url + (if ('?' in url) '&' else '?') +
                    "t=${System.currentTimeMillis() / 60_000}"
                val connection = URL(serverUrl(busted)).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 20_000
                    connection.useCaches = false
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    // The cache is written only after parsing succeeds, so a bad body never
                    // replaces the last good copy.
                    parse(body).also { cacheFile.writeText(body) }
                } finally {
                    // Runs even when reading or parsing fails.
                    connection.disconnect()
                }
            }.getOrNull()
        }
    }

    private fun parse(text: String) =
        json.decodeFromString(EventsFeed.serializer(), text)

    companion object {
        private const val ASSET_FILE = "events.json"
        private const val CACHE_FILE = "events-cache.json"
    }
}
