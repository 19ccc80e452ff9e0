package com.eltavex.canales.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Catálogo de canales: descarga remota guardada en caché local y, si no hay caché, el
 * catálogo de fábrica (asset). Si la red cae, queda lo último bajado.
 */
class ChannelRepository(private val context: Context) {

    private val json = Json { ignoreUnknownKeys = true }
    private val cacheFile = File(context.filesDir, CACHE_FILE)

    /** Caché descargado → asset de fábrica. Nunca null. */
    fun loadLocal(): Catalog {
        runCatching { return parse(cacheFile.readText()) }
        return parse(context.assets.open(ASSET_FILE).bufferedReader().use { it.readText() })
    }

    /** Descarga fresca; si va bien, guarda la respuesta en caché. Null ante cualquier error. */
    suspend fun fetchRemote(): Catalog? = withContext(Dispatchers.IO) {
        runCatching {
            val body = download("$URL_CATALOG?t=${System.currentTimeMillis() / 60_000}")
            parse(body).also { cacheFile.writeText(body) }
        }.getOrNull()
    }

    private fun parse(text: String) = json.decodeFromString(Catalog.serializer(), text)

    companion object {
        private const val URL_CATALOG = "https://canales-feed.example/storage/v1/object/public/live/channels.json"
        private const val ASSET_FILE = "channels.json"
        private const val CACHE_FILE = "channels-cache.json"
    }
}

/** GET of a feed through the server setting, without HTTP caches; throws on any failure. */
internal fun download(url: String): String {
    val connection = URL(serverUrl(url)).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.useCaches = false
        return connection.inputStream.bufferedReader().use { it.readText() }
    } finally {
        connection.disconnect()
    }
}
