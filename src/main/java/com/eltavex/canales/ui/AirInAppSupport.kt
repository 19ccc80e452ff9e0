package com.eltavex.canales.ui

import android.content.Context

/**
 * Remembers whether in-app watching of air channels was refused; once it was, channels are
 * tuned in the system app instead.
 */
internal class AirInAppSupport(context: Context) {
    /**
     * Shares the "canales" file with AirOffer, so their keys must differ.
     */
    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    val refused: Boolean get() = prefs.getBoolean(KEY, false)

    /**
     * One-way: nothing here ever clears the flag.
     */
    fun markRefused() {
        prefs.edit().putBoolean(KEY, true).apply()
    }

    private companion object { const val KEY = "air_inapp_refused" }
}
