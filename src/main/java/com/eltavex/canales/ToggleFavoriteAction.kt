/*
 * Gives two ways to get a (Channel) -> Unit that passes a channel to toggleFavorite, using the
 * same preference store and favorites state.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.FavoritesPreference

/** Favoritos (★ local). */
private class ToggleFavoriteAction(
    private val favoritesPreference: FavoritesPreference,
    private val favorites: MutableState<List<String>>,
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        toggleFavorite(favoritesPreference, favorites, channel)
    }
}

/**
 * Does the same as the class, but as a plain lambda.
 */
private fun toggleFavoriteAction(
    favoritesPreference: FavoritesPreference,
    favorites: MutableState<List<String>>,
): (Channel) -> Unit = { channel ->
    toggleFavorite(favoritesPreference, favorites, channel)
}
