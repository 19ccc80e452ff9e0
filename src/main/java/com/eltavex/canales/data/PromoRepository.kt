package com.eltavex.canales.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Destacados (promos): descarga remota guardada en caché local y, si no hay caché, los de
 * fábrica (asset). Si la red cae, queda lo último bajado.
 */
class PromoRepository(private val context: Context) {

    private val json = Json { ignoreUnknownKeys = true }
    private val cacheFile = File(context.filesDir, CACHE_FILE)

    /** Caché descargado → asset de fábrica. Nunca null. */
    fun loadLocal(): List<Promo> {
        runCatching { return parse(cacheFile.readText()) }
        return parse(context.assets.open(ASSET_FILE).bufferedReader().use { it.readText() })
    }

    /** Descarga fresca; si va bien, guarda la respuesta en caché. Null ante cualquier error. */
    suspend fun fetchRemote(): List<Promo>? = withContext(Dispatchers.IO) {
        runCatching {
            val body = download("$URL_PROMOS?t=${System.currentTimeMillis() / 60_000}")
            parse(body).also { cacheFile.writeText(body) }
        }.getOrNull()
    }

    private fun parse(text: String) = json.decodeFromString(ListSerializer(Promo.serializer()), text)

    companion object {
        private const val URL_PROMOS = "https://canales-feed.example/storage/v1/object/public/live/promos.json"
        private const val ASSET_FILE = "promos.json"
        private const val CACHE_FILE = "promos-cache.json"
    }
}
