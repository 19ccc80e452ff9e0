package com.eltavex.canales.data

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves which live broadcasts a YouTube-hosted channel is running by querying
 * [LiveStatusFeed].
 *
 * Every result is cached (see [cache]): [cached] answers instantly from memory, [liveStreams]
 * consults (and fills) it. All entry points return the FULL live list (possibly empty), so
 * callers can use the first entry for a single-video view.
 */
object YouTubeLiveResolver {

    /**
     * Video ids known to be dead, reported by the player. Filtering these out keeps lookups
     * from serving a stream that already failed to play.
     */
    private val stale = ConcurrentHashMap<String, Long>()
    private const val STALE_TTL_MILLIS = 30 * 60 * 1000L // a dead id counts as stale for 30 min

    /** Marks [videoId] as a known-bad stream so every lookup path stops serving it. */
    fun markStale(videoId: String) { stale[videoId] = System.currentTimeMillis() }

    fun isStale(videoId: String): Boolean {
        val at = stale[videoId] ?: return false
        // Expiry is by age only, and old entries are never removed, so after the first markStale
        // withoutStale always filters. An id marked at t is served again from t + 1,800,000 ms.
        if (System.currentTimeMillis() - at >= STALE_TTL_MILLIS) return false
        return true
    }

    /** Drops known-bad ids from a resolved list so callers never see a stream that failed to play. */
    private fun withoutStale(streams: List<LiveStream>): List<LiveStream> =
        if (stale.isEmpty()) streams else streams.filterNot { isStale(it.videoId) }

    private class Entry(val checkedAt: Long, val streams: List<LiveStream>)

    private val cache = ConcurrentHashMap<String, Entry>()

    /** The cached live list for [channelId], possibly empty, or null when nothing is cached. */
    fun cached(channelId: String): List<LiveStream>? = cache[channelId]?.let { withoutStale(it.streams) }

    /**
     * Live broadcasts for [channelId] via the managed feed. With [maxAgeMillis] <= 0 the channel's
     * current IDs are fetched fresh; with a positive max age, results younger than that are
     * reused as-is. Returns the list (possibly empty).
     */
    @Throws(IOException::class)
    suspend fun liveStreams(channelId: String, maxAgeMillis: Long = 0L): List<LiveStream> =
        withoutStale(fetchLiveStreams(channelId, maxAgeMillis))

    @Throws(IOException::class)
    private suspend fun fetchLiveStreams(channelId: String, maxAgeMillis: Long): List<LiveStream> {
        val hit = cache[channelId]
        // With maxAgeMillis 0, a hit needs an entry stored in the same millisecond. With 60,000,
        // an entry checked 45 s ago is reused. Stale ids are filtered later, in liveStreams.
        if (hit != null && System.currentTimeMillis() - hit.checkedAt <= maxAgeMillis) return hit.streams
        if (maxAgeMillis <= 0L) {
            // Ask the feed what is live now first, then fall back to the full lookup.
            LiveStatusFeed.now(channelId)?.let { current ->
                cache[channelId] = Entry(System.currentTimeMillis(), current.streams)
                // The cache keeps the unfiltered list, so a stale id reappears without a refetch
                // once its TTL lapses.
                return current.streams
            }
            // A strict fetch must not fall back to older results: no answer is an error.
            LiveStatusFeed.lookup(channelId)?.let {
                cache[channelId] = Entry(System.currentTimeMillis(), it.streams)
                return it.streams
            }
            throw IOException("El backend no respondi\u00f3")
        } else {
            // Only this branch can reach the cached fallback below; the strict branch either
            // returns or throws.
            LiveStatusFeed.lookup(channelId)?.let {
                cache[channelId] = Entry(System.currentTimeMillis(), it.streams)
                return it.streams
            }
        }
        // No feed answer: reuse whatever is cached, even if older than the max age.
        return cache[channelId]?.streams ?: emptyList()
    }

    /** First live video id for [channelId], or null when the channel is currently offline. */
    @Throws(IOException::class)
    suspend fun currentLiveVideoId(channelId: String, maxAgeMillis: Long = 0L): String? =
        liveStreams(channelId, maxAgeMillis).firstOrNull()?.videoId
}
