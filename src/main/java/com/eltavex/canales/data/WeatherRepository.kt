package com.eltavex.canales.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the weather report from the `weather` backend function and persists the
 * last successful response so it can be reloaded with [loadLocal].
 */
class WeatherRepository(context: Context) {
    private val json = Json { ignoreUnknownKeys = true }
    private val cacheFile = File(context.filesDir, "weather-cache.json")

    init {
        ViewerRegion.init(context)
    }

    /**
     * The last persisted report if still fresh enough, otherwise null (also null when the
     * cache file is missing or cannot be parsed).
     */
    fun loadLocal(): WeatherReport? {
        // A missing file reports lastModified 0, so its age exceeds the limit and null is returned
        // before any read.
        val age = System.currentTimeMillis() - cacheFile.lastModified()
        if (age > MAX_CACHE_AGE_MILLIS) return null
        return runCatching { json.decodeFromString<WeatherReport>(cacheFile.readText()) }.getOrNull()
    }

    /**
     * Latest report. A non-empty [area] is passed to the backend as the `area` query parameter;
     * empty uses the backend's default. Returns null on any failure.
     */
    suspend fun fetch(area: String): WeatherReport? {
        val base = "https://weather-backend.example/functions/v1/weather"
        if (base.isEmpty()) return null

        val url = if (area.isNotEmpty()) {
            "$base?area=${URLEncoder.encode(area, "UTF-8")}"
        } else {
            base
        }
        return withContext(Dispatchers.IO) {
            // Any failure becomes null, including a timeout, an HTTP error status thrown by
            // inputStream, or a parse error.
            runCatching {
                val connection = (URL(serverUrl(url)).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10_000
                    readTimeout = 15_000
                }
                try {
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    val report = json.decodeFromString<WeatherReport>(text)
                    // Written only after decoding succeeds, so a malformed body never replaces the
                    // last good cache.
                    cacheFile.writeText(text)
                    // Prefer the backend-reported viewer country; without one, use the place's
                    // country only when the default area was requested.
                    ViewerRegion.update(
                        report.viewerCountry ?: if (area.isEmpty()) report.place.country else null
                    )
                    report
                } finally {
                    // Runs on success and failure alike, so no connection is left open.
                    connection.disconnect()
                }
            }.getOrNull()
        }
    }

    /**
     * 3 h is 3 × 3,600,000 = 10,800,000 ms.
     */
    private companion object {
        /** A cached report older than this is ignored. */
        const val MAX_CACHE_AGE_MILLIS = 3 * 60 * 60 * 1000L // 3 h
    }
}
