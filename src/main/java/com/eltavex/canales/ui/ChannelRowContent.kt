/*
 * Emits one lazy-list item per channel of the given row, each drawn as a ChannelCard. A card is
 * focused when its id matches the pending focus request, or for the FOCUS_FIRST case. Clicks go to
 * onChannelClick, and long clicks toggle favorites.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow

internal class ChannelRowContent(
    private val row: ChannelRow,
    private val focusRequestId: String?,
    private val rows: List<ChannelRow>,
    private val onFocusRequestHandled: () -> Unit,
    private val onChannelClick: (Channel) -> Unit,
    private val favorites: List<String>,
    private val onToggleFavorite: (Channel) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Items are keyed by channel id, and Compose requires lazy-list keys to be unique, so ids
        // must not repeat within the list.
        scope.items(row.channels, key = { it.id }) { channel ->
            // The FOCUS_FIRST request targets the first channel of the first row.
            val forceFocus = channel.id == focusRequestId ||
                (focusRequestId == FOCUS_FIRST && row == rows.first() && channel.id == rows.first().channels.first().id)

            // The favorite flag is a membership test of the channel id against the favorites list.
            ChannelCard(
                channel = channel,
                requestFocus = forceFocus,
                onFocusRequestHandled = onFocusRequestHandled,
                onClick = { onChannelClick(channel) },
                isFavorite = channel.id in favorites,
                onLongClick = {
                    onToggleFavorite(channel)
                },
            )
        }
    }
}
