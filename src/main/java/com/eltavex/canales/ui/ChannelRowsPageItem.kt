/*
 * Adds one lazy-list entry per ChannelRow. Each entry stacks a heading over a horizontal strip
 * whose cards come from ChannelRowContent. That call receives the focus request id, the full row
 * list, the favorites and the click and toggle callbacks unchanged.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow

// One vertical entry per row: a title with the channel count, then a horizontal list of its channels.
internal fun LazyListScope.channelRowsPageItems(
    items: List<ChannelRow>,
    focusRequestId: String?,
    rows: List<ChannelRow>,
    onFocusRequestHandled: () -> Unit,
    onChannelClick: (Channel) -> Unit,
    favorites: List<String>,
    onToggleFavorite: (Channel) -> Unit,
) {
    // Keys use the section id, so scroll and focus state stay with a row when the list reorders.
    // Section ids must be unique, because Compose rejects duplicate keys.
    items(items, key = { it.section.id }) { row ->
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Heading reads, for example, "News · 12": the title, a middle dot, then the channel
            // count.
            Text(
                text = row.section.title + " \u00b7 " + row.channels.size,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = 48.dp),
                color = MaterialTheme.colorScheme.onBackground,
            )
            // focusRestorer sends focus back to the last focused card when the user re-enters this
            // row.
            LazyRow(
                modifier = Modifier.focusRestorer(),
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // ChannelRowContent yields a LazyListScope extension, and invoking it with this
                // emits the cards into this row.
                ChannelRowContent(
                    row = row,
                    focusRequestId = focusRequestId,
                    rows = rows,
                    onFocusRequestHandled = onFocusRequestHandled,
                    onChannelClick = onChannelClick,
                    favorites = favorites,
                    onToggleFavorite = onToggleFavorite,
                )(this)
            }
        }
    }
}
