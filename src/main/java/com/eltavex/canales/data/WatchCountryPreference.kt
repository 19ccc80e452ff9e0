package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * Selected watch-country (ISO 3166-1 alpha-2), persisted in SharedPreferences.
 *
 * Resolution chain in [get]: a starred favorite that is still available ->
 * previous selection -> device locale -> 'CL' -> first available.
 *
 * Favorites: up to [MAX_FAVORITES]. A starred country beats the previous selection.
 */
class WatchCountryPreference(context: Context) {

    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /**
     * Resolves the effective country from the backend's [available] list, falling back
     * to its first entry when nothing else matches.
     */
    fun get(available: List<String>): String {
        // A starred favorite that is currently available always wins.
        favorites().firstOrNull { it in available }?.let { return it }

        // A saved selection the backend no longer offers is skipped here but stays in storage.
        prefs.getString(KEY, null)?.let { if (it in available) return it }

        val device = Locale.getDefault().country
        if (device in available) return device

        // Throws when available is empty, so callers must pass at least one code.
        return if (DEFAULT in available) DEFAULT else available.first()
    }

    fun set(code: String) {
        prefs.edit().putString(KEY, code).apply()
    }

    /**
     * Starred favorites in the order they were starred, without empty entries.
     */
    fun favorites(): List<String> =
        prefs.getString(FAVORITES_KEY, null)
            ?.split(",")
            ?.filter { it.isNotEmpty() }
            .orEmpty()

    /**
     * Toggles [code] in the favorites list and returns the resulting list.
     * Star when not starred (keeping only the last [MAX_FAVORITES]); unstar when
     * already starred. Order of remaining favorites is preserved.
     */
    fun toggleFavorite(code: String): List<String> {
        val current = favorites()
        val next = if (code in current) {
            current - code
        } else {
            (current + code).takeLast(MAX_FAVORITES)
        }
        // apply() updates the in-memory preferences at once, so an immediate favorites() call sees
        // the new list; the disk write happens later.
        prefs.edit()
            .putString(FAVORITES_KEY, next.joinToString(","))
            .apply()
        return next
    }

    companion object {
        private const val KEY = "watch_country"
        private const val DEFAULT = "CL"

        private const val FAVORITES_KEY = "favorite_watch_countries"
        const val MAX_FAVORITES = 2
    }
}
