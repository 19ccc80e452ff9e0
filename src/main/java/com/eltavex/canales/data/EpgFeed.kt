/*
 * Fetches an EPG JSON snapshot at most once per ten minutes and picks the program airing now and
 * the one after it for a channel. The suspend nowNext derives the feed URL and refreshes the
 * shared snapshot under a mutex. It then passes that channel's list to the pure nowNext, which
 * uses parseIso to turn timestamps into epoch milliseconds. A failed fetch keeps the previous
 * snapshot.
 */
package com.eltavex.canales.data

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What's on now / next, from the EPG snapshot. */
object EpgFeed {

    @Serializable
    data class Program(val start: String, val stop: String, val title: String, val description: String? = null)
    /** Programa que se emite ahora y el siguiente. */
    class NowNext(val now: Program?, val next: Program?)

    @Serializable
    private data class Snapshot(
        val updatedAt: String = "",
        val channels: Map<String, List<Program>> = emptyMap(),
    )

    internal val json = Json { ignoreUnknownKeys = true }
    private const val REFRESH_MILLIS = 10 * 60_000L

    private var snapshot: Snapshot? = null
    private var attemptedAt = 0L
    private val mutex = Mutex()

    /** Resolves <prefix>/epg.json next to live-status.json; null if the URL has no /live/ segment. */
    fun feedUrl(
        liveStatusUrl: String = "https://epg-project.example/storage/v1/object/public/live/live-status.json",
    ): String? {
        val base = liveStatusUrl.substringBefore('?')
        return if (base.contains("/live/")) base.substringBeforeLast('/') + "/epg.json" else null
    }

    suspend fun nowNext(channelId: String, nowMillis: Long = ServerClock.now()): NowNext? {
        val url = feedUrl() ?: return null
        val current = mutex.withLock {
            // attemptedAt is set before fetching, so a failed fetch also waits the full ten
            // minutes before the next try; zero marks the first call.
            if (attemptedAt == 0L || Monotonic.now() - attemptedAt >= REFRESH_MILLIS) {
                attemptedAt = Monotonic.now()
                runCatching { fetch(url) }.onSuccess { snapshot = it }
            }
            // After a failure this is the older snapshot, which is null if no fetch has ever
            // succeeded.
            snapshot
        } ?: return null
        return nowNext(current.channels[channelId] ?: emptyList(), nowMillis)
    }

    fun nowNext(programs: List<Program>, nowMillis: Long): NowNext? {
        val parsed = programs.mapNotNull { p ->
            val start = parseIso(p.start) ?: return@mapNotNull null
            val stop = parseIso(p.stop) ?: return@mapNotNull null
            Triple(start, stop, p)
        }.sortedBy { it.first }
        val now = parsed.firstOrNull { nowMillis >= it.first && nowMillis < it.second }
        // Next must start after now and not before the current program ends, so with now at
        // 10:00–11:00 a program starting at 10:30 is skipped.
        val next = parsed.firstOrNull { it.first > nowMillis && it.first >= (now?.second ?: 0L) }
        if (now == null && next == null) return null
        return NowNext(now?.third, next?.third)
    }

    fun parseIso(text: String): Long? = runCatching {
        // Only whole-second UTC text with a literal Z parses; anything else yields null.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(text)?.time
    }.getOrNull()

    private suspend fun fetch(url: String): Snapshot = withContext(Dispatchers.IO) {
        // The key changes once per ten-minute window, so repeated fetches within a window request
        // the same URL.
        val cacheKey = (System.currentTimeMillis() / REFRESH_MILLIS).toString()
        val connection = (URL(serverUrl("$url?t=$cacheKey")).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 15_000
        }
        try {
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            json.decodeFromString<Snapshot>(body)
        } finally {
            // Runs even when reading or decoding throws; the exception still reaches runCatching
            // in nowNext.
            connection.disconnect()
        }
    }
}
