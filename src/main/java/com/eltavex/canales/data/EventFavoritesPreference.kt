/*
 * Keeps favorite competition ids in private shared preferences as one comma-joined string.
 * Toggling reads the list, adds or removes the id, writes the result asynchronously, and returns
 * it.
 */
package com.eltavex.canales.data

import android.content.Context

// Persistencia local de competiciones favoritas.
class EventFavoritesPreference(context: Context) {
    private val prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    companion object {
        const val MAX_COMPETITIONS = 5
        private const val COMPETITIONS_KEY = "favorite_competitions"
    }

    fun competitions(): List<String> = read(COMPETITIONS_KEY)

    fun toggleCompetition(id: String): List<String> =
        toggle(COMPETITIONS_KEY, id, MAX_COMPETITIONS)

    /**
     * A missing key gives an empty list, and empty pieces from blank or doubled commas are
     * dropped.
     */
    private fun read(key: String): List<String> =
        prefs.getString(key, null)?.split(",")?.filter { it.isNotEmpty() }.orEmpty()

    private fun toggle(key: String, value: String, max: Int): List<String> {
        val previous = read(key)
        // When adding past the limit, the oldest entries go: with five stored, adding a sixth
        // drops the first.
        val next = if (value in previous) previous - value else (previous + value).takeLast(max)
        prefs.edit().putString(key, next.joinToString(",")).apply()
        return next
    }
}
