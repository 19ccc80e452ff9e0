/*
 * Stores whether captions are on as one boolean in the private preferences file.
 */
package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferencia de subtítulos.
 * Por defecto: desactivado.
 */
class CaptionsPreference(context: Context) {
    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    fun get(): Boolean = prefs.getBoolean(KEY, false)

    /**
     * apply writes to disk asynchronously, but a get right after still sees the new value.
     */
    fun set(enabled: Boolean) = prefs.edit().putBoolean(KEY, enabled).apply()

    companion object {
        private const val KEY = "captions"
    }
}
