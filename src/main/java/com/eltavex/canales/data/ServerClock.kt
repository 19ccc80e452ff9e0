package com.eltavex.canales.data

import java.net.HttpURLConnection
import kotlin.math.abs
import kotlin.math.max

object ServerClock {
    private val clock = SyncedClock(
        wall = { System.currentTimeMillis() },
        elapsed = Monotonic::now,
    )

    /** Best-known server "now" in Unix milliseconds. */
    fun now(): Long = clock.now()

    /**
     * Calibrates the skew from the HTTP `Date` of a completed response.
     * The header has 1-second resolution, so +0.5 s takes its midpoint. Logs a
     * `clock_skew` analytics event once per process when the drift exceeds
     * 5 minutes.
     */
    fun sync(connection: HttpURLConnection) {
        // A failed header read counts as missing, like the 0 returned when there is no Date.
        val date = try { connection.date } catch (_: Throwable) { 0L }
        if (date <= 0L) return
        // A header of 1000 s means anywhere in 1000.000–1000.999 s, so +500 ms caps the error at
        // half a second.
        clock.sync(date + 500L)
        val offset = clock.skewMillis() ?: return
        if (!skewReported && abs(offset) > SKEW_REPORT_MILLIS) {
            skewReported = true
            Analytics.track("clock_skew", seconds = offset / 1000.0)
        }
    }

    @Volatile
    private var skewReported = false

    private const val SKEW_REPORT_MILLIS = 5 * 60 * 1000L
}

/** Gap below the live edge that still counts as at the edge. */
const val LIVE_EDGE_MAX_GAP_SECONDS: Double = 3720.0

/** How far a reference may lie in the future before it is rejected. */
const val FUTURE_TOLERANCE_SECONDS: Double = 120.0

/**
 * Whether a gap below the live edge counts as at the edge. Null gaps mean
 * "unknown" and are NOT at the edge.
 */
fun isAtLiveEdge(edgeGapSeconds: Double?): Boolean {
    val gap = edgeGapSeconds ?: return false
    return gap <= LIVE_EDGE_MAX_GAP_SECONDS
}

/** Lag corrected by a clock offset, floored at zero. Null or negative lag is returned as is. */
fun adjustLag(lag: Double?, offsetSeconds: Double): Double? {
    if (lag == null || lag < 0) return lag
    return max(lag - offsetSeconds, 0.0)
}

/** True when the position advanced by at least half of [windowSeconds]. */
fun isAdvancing(before: Double?, after: Double?, windowSeconds: Double): Boolean {
    // !(before > 0.0) also rejects NaN and a zero start position.
    if (before == null || after == null || !(before > 0.0)) return false
    return after - before >= windowSeconds * 0.5
}

/**
 * Seconds from a Unix-seconds [reference] to [nowMillis], floored at zero.
 * -1 is passed through as a sentinel; non-positive references and references
 * more than [FUTURE_TOLERANCE_SECONDS] in the future yield null.
 */
fun liveLagSeconds(reference: Double?, nowMillis: Long): Double? {
    if (reference == null) return null
    // This must run before the non-positive check, which would otherwise turn the sentinel into
    // null.
    if (reference == -1.0) return -1.0
    if (reference <= 0.0) return null
    val lag = nowMillis / 1000.0 - reference
    // Example: now 1000 s and reference 1100 give lag -100, which is tolerated and returned as 0;
    // reference 1200 gives null.
    if (lag < -FUTURE_TOLERANCE_SECONDS) return null
    return max(lag, 0.0)
}
