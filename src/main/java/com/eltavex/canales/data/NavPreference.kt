package com.eltavex.canales.data

import android.content.Context

/**
 * Persists the user's last navigation destination in plain SharedPreferences
 * so the app reopens where they left off.
 */
class NavPreference(context: Context) {

    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /** The last destination, defaulting to the channels of [DEFAULT_COUNTRY]. */
    fun get(): NavKey = NavKey.parse(prefs.getString(KEY, null)) ?: NavKey.Country(DEFAULT_COUNTRY)

    fun set(key: NavKey) {
        // apply() writes asynchronously; a following get() already sees the new value.
        prefs.edit().putString(KEY, key.id).apply()
    }

    companion object {
        private const val KEY = "nav"

        /**
         * Also used when a stored id no longer parses.
         */
        private const val DEFAULT_COUNTRY = "CL"
    }
}
