/*
 * Stores the favourite competition ids in private shared preferences as one comma-joined string
 * and reads them back by splitting on commas.
 */
package com.eltavex.canales.data

import android.content.Context

/** Ids de las competiciones favoritas, guardados como lista separada por comas. */
class FavoritesPreference(context: Context) {

    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /**
     * Empty pieces are dropped, so a stored empty string gives an empty list, as does a missing
     * key.
     */
    fun get(): List<String> =
        prefs.getString(KEY, null)?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: emptyList()

    fun set(ids: List<String>) {
        // The list order is kept as given.
        prefs.edit().putString(KEY, ids.joinToString(SEPARATOR)).apply()
    }

    companion object {
        private const val KEY = "favorites"
        private const val SEPARATOR = ","
    }
}
