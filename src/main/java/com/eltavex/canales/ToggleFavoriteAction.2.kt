package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.FavoritesPreference

/**
 * Captures the preference and state once, so callers only pass the channel.
 */
private fun toggleFavoriteAction(
    favoritesPreference: FavoritesPreference,
    favorites: MutableState<List<String>>,
): (Channel) -> Unit = { channel ->
    toggleFavorite(favoritesPreference, favorites, channel)
}
