package com.eltavex.canales.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Films and series on streaming services: the title search and the trending rows. */
object TitlesFeed {
    private const val URL_SEARCH = "https://canales-feed.example/functions/v1/titles"
    private const val URL_TRENDING = "https://canales-feed.example/storage/v1/object/public/live/trending.json"

    private val json = Json { ignoreUnknownKeys = true }

    /** Titles matching [query]; empty on any failure. */
    suspend fun search(query: String): List<TitleItem> = withContext(Dispatchers.IO) {
        runCatching {
            val body = download("$URL_SEARCH?q=${URLEncoder.encode(query.trim(), "UTF-8")}")
            json.decodeFromString(TitleSearchResponse.serializer(), body).items
        }.getOrDefault(emptyList())
    }

    /** The trending rows, one per service; null on any failure. */
    suspend fun trending(): List<TrendingRow>? = withContext(Dispatchers.IO) {
        runCatching { json.decodeFromString(ListSerializer(TrendingRow.serializer()), download(URL_TRENDING)) }.getOrNull()
    }
}
