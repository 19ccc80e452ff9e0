/*
 * Collects playback telemetry for one channel view and reports it through Analytics as start,
 * error and end events. Callers update readyMs, rebuffers and bytes directly; end reads them once,
 * and later calls to end are ignored.
 */
package com.eltavex.canales.ui

import android.os.SystemClock
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Channel

/**
 * Telemetría de una visualización: tiempo hasta estar listo, rebuffers,
 * bytes y error. Envía un único play_end por instancia.
 */
internal class WatchStats(val channel: Channel, private val via: String) {
    /**
     * Monotonic clock, so the reported duration is unaffected by wall-clock changes.
     */
    val startedAt = SystemClock.elapsedRealtime()
    var readyMs: Long? = null
    var rebuffers = 0
    var bytes = 0L
    var error: String? = null
    var ended = false
        private set

    /**
     * A channel with a YouTube id counts as youtube; any other is hls.
     */
    private val source: String
        get() = if (channel.youtubeChannelId != null) "youtube" else "hls"

    fun start() {
        Analytics.track(
            "play_start",
            channel.id,
            props =
                mapOf(
                    "source" to source,
                    "section" to channel.section,
                    "via" to via,
                ),
        )
    }

    /**
     * Records the message so the later play_end reports it as well.
     */
    fun fail(message: String, offAir: Boolean) {
        error = message
        Analytics.track(
            name = if (offAir) "play_offair" else "play_error",
            channelId = channel.id,
            props = mapOf("error" to message, "source" to source),
        )
    }

    fun end() {
        // This guard keeps play_end to a single event per instance.
        if (ended) return
        ended = true
        // Example: 2500 ms elapsed gives 2.5 seconds.
        val seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0
        Analytics.track(
            "play_end",
            channel.id,
            seconds,
            mapOf(
                "source" to source,
                "ready_ms" to readyMs,
                "rebuffers" to rebuffers,
                // Los bytes solo se cuentan en HLS
                "bytes" to (if (channel.youtubeChannelId != null) null else bytes),
                "error" to error,
            ),
        )
    }
}
