package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Favoritos del modo emisión, guardados por la clave del canal en SharedPreferences.
 */
class AirFavorites(context: Context) {
    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /**
     * Returns a copy, so callers never hold the instance the preferences returned.
     */
    fun all(): Set<String> = prefs.getStringSet(KEY, emptySet())?.toSet().orEmpty()

    /** Alterna el favorito del canal y devuelve el conjunto resultante. */
    fun toggle(channel: AirChannel): Set<String> {
        val current = all()
        val key = channel.key
        // A new set is written each time instead of mutating the stored one.
        val next = if (key in current) current - key else current + key
        prefs.edit().putStringSet(KEY, next).apply()
        return next
    }

    private companion object {
        const val KEY = "air_favorites"
    }
}
