package com.eltavex.canales.data

import java.net.HttpURLConnection
import kotlin.math.abs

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
