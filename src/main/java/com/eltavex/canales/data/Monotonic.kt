package com.eltavex.canales.data

import android.os.SystemClock

/**
 * A monotonic millisecond timestamp since boot, immune to wall-clock jumps.
 * Falls back to `nanoTime` where [SystemClock] is unavailable.
 */
object Monotonic {
    fun now(): Long = try {
        SystemClock.elapsedRealtime()
    } catch (_: Throwable) {
        // Only differences between readings are meaningful, since nanoTime starts from an
        // arbitrary origin.
        System.nanoTime() / 1_000_000
    }
}
