package com.eltavex.canales.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Managed live-status feed (`live-status.json`): for each YouTube channel id, whether it is live
 * and which streams it is running.
 */
object LiveStatusFeed {

    /** One channel's entry: live or not, and its current streams. */
    @Serializable
    data class Status(val live: Boolean = false, val streams: List<LiveStream> = emptyList())

    @Serializable
    private data class Snapshot(val updatedAt: String = "", val channels: Map<String, Status> = emptyMap())

    private const val URL_DEFAULT = "https://epg-project.example/storage/v1/object/public/live/live-status.json"
    private const val REFRESH_MILLIS = 60_000L

    private val json = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()

    @Volatile private var snapshot: Snapshot? = null
    private var fetchedAt = 0L

    /** YouTube channel id → live, or null when the feed can't be had. */
    suspend fun liveByChannel(): Map<String, Boolean>? =
        snapshot(REFRESH_MILLIS)?.channels?.mapValues { it.value.live }

    /** The members-only streams of a channel, from the last snapshot loaded. */
    fun membersOnly(youtubeChannelId: String): List<LiveStream> =
        snapshot?.channels?.get(youtubeChannelId)?.streams.orEmpty().filter { it.membersOnly }

    /** What the channel is running now, from a fresh download; null when the feed can't be had. */
    suspend fun now(channelId: String): Status? = snapshot(0L)?.let { it.channels[channelId] ?: Status() }

    /** What the channel is running, from a snapshot at most a minute old; null without a feed. */
    suspend fun lookup(channelId: String): Status? =
        snapshot(REFRESH_MILLIS)?.let { it.channels[channelId] ?: Status() }

    /** The last snapshot when younger than [maxAgeMillis], else a new download (null on failure). */
    private suspend fun snapshot(maxAgeMillis: Long): Snapshot? = mutex.withLock {
        val current = snapshot
        if (current != null && maxAgeMillis > 0 && Monotonic.now() - fetchedAt < maxAgeMillis) return current
        runCatching { fetch() }.getOrNull()?.also {
            snapshot = it
            fetchedAt = Monotonic.now()
        }
    }

    private suspend fun fetch(): Snapshot = withContext(Dispatchers.IO) {
        json.decodeFromString<Snapshot>(download("$URL_DEFAULT?t=${System.currentTimeMillis() / REFRESH_MILLIS}"))
    }
}
