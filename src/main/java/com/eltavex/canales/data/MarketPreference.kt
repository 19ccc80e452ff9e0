package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** Remembers the market the user chose and the markets they starred. */
class MarketPreference(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("canales", Context.MODE_PRIVATE)

    /**
     * The first starred market still present in [available], or else the
     * stored choice when available, or else the market [stateOfMarket] maps
     * the stored choice to, or else "NY", or else "New York", or otherwise
     * the first available market.
     */
    fun get(available: List<String>, stateOfMarket: Map<String, String> = emptyMap()): String? {
        val stored = prefs.getString(KEY, null)
        // A starred market wins even over a later stored choice.
        val favorite = favorites().firstOrNull { it in available }
        favorite?.let { return it }
        stored?.takeIf { it in available }?.let { return it }
        // Covers a stored choice no longer in available but mapped to one that is.
        return stateOfMarket[stored]?.takeIf { it in available }
            ?: DEFAULT_STATE.takeIf { it in available }
            ?: DEFAULT_MARKET.takeIf { it in available }
            ?: available.firstOrNull()
    }

    fun set(market: String) {
        prefs.edit { putString(KEY, market) }
    }

    /** The starred markets, most recent last. */
    fun favorites(): List<String> =
        prefs.getString(FAVORITES_KEY, null)
            ?.split(",")?.filter { it.isNotEmpty() }
            .orEmpty()

    /**
     * Stars or unstars a market, returning the new list. Only the most recent
     * [MAX_FAVORITES] starred markets are kept.
     */
    fun toggleFavorite(market: String): List<String> {
        val current = favorites()
        val updated = if (market in current) {
            // Unstarring keeps the remaining markets in their order.
            current - market
        } else {
            (current + market).takeLast(MAX_FAVORITES)
        }
        // Stored comma-joined; favorites() drops empty pieces, so an empty list reads back empty.
        prefs.edit { putString(FAVORITES_KEY, updated.joinToString(",")) }
        return updated
    }

    companion object {
        const val MAX_FAVORITES = 2
        private const val KEY = "market"
        private const val FAVORITES_KEY = "favorite_markets"
        private const val DEFAULT_STATE = "NY"
        private const val DEFAULT_MARKET = "New York"
    }
}
