package com.eltavex.canales.ui

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.eltavex.canales.data.AirChannel
import com.eltavex.canales.data.AirChannels
import com.eltavex.canales.data.AirFavorites
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One card of the air channel grid. The first card takes [first] so it can be focused; toggling
 * a favorite scrolls the grid back to the top, and picking a card watches it in the app unless
 * in-app watching was refused, in which case the system app tunes it.
 */
@Composable
internal fun AirGridItemContent(
    index: Int,
    items: List<AirChannel>,
    known: Map<Long, Channel>,
    favoritesStore: AirFavorites,
    scope: CoroutineScope,
    gridState: LazyGridState,
    inApp: AirInAppSupport,
    context: Context,
    first: FocusRequester,
    favorites: MutableState<Set<String>>,
    watching: MutableState<AirChannel?>,
) {
    val air = items[index]
    // Null when air.id is absent from known; the analytics events then send a null id.
    val channel = known[air.id]
    val favorite = favorites.value.contains(air.key)
    AirCard(
        air,
        channel,
        favorite,
        {
            // The toggle result replaces the state, so the card and the "on" value below see the
            // new set.
            favorites.value = favoritesStore.toggle(air)
            // Launched on scope so the click returns without waiting for the scroll.
            scope.launch { gridState.animateScrollToItem(0) }
            Analytics.track(
                "air_favorite",
                known[air.id]?.id,
                props = mapOf(
                    "number" to air.number,
                    "name" to air.name.trim(),
                    "on" to favorites.value.contains(air.key),
                ),
            )
        },
        {
            // Logged before branching so both paths are tracked; in_app matches the branch taken.
            Analytics.track(
                "air_tune",
                known[air.id]?.id,
                props = mapOf(
                    "number" to air.number,
                    "name" to air.name.trim(),
                    "from" to "page",
                    "in_app" to !inApp.refused,
                ),
            )
            if (inApp.refused) {
                AirChannels.tune(context, air)
            } else {
                // In-app path only records the channel here; nothing is tuned.
                watching.value = air
            }
        },
        if (index == 0) Modifier.focusRequester(first) else Modifier,
    )
}
