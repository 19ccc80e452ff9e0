package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/**
 * On-device resume memory for the Classics section: the last position (ms) per classic,
 * kept in SharedPreferences.
 */
class ClassicProgress(context: Context) {
    private val prefs = context.getSharedPreferences("classics_progress", Context.MODE_PRIVATE)

    fun get(id: String): Long = prefs.getLong(id, 0L) // 0 = start from the beginning

    /**
     * Non-Long values and non-positive positions are left out, so only real resume points come
     * back.
     */
    fun all(): Map<String, Long> =
        prefs.all.mapNotNull { (id, v) -> (v as? Long)?.takeIf { it > 0 }?.let { id to it } }.toMap()

    /**
     * Call with (position, duration) from the player's timeline. A resume point is only
     * kept from one minute in; before that, or inside the last 5% of the duration, it
     * is cleared.
     */
    fun set(id: String, positionMillis: Long, durationMillis: Long) {
        val tooEarly = positionMillis < MIN_RESUME_MILLIS
        // A non-positive duration skips the 5% check; for a 100-minute video anything past 95
        // minutes counts as finished.
        val finished = durationMillis > 0 && positionMillis > durationMillis * 0.95
        if (tooEarly || finished) {
            prefs.edit().remove(id).apply()
        } else {
            prefs.edit().putLong(id, positionMillis).apply()
        }
    }

    private companion object {
        const val MIN_RESUME_MILLIS = 60_000L
    }
}
