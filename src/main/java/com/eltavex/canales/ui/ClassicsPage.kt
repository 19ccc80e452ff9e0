/*
 * Builds the classics page as a list: an optional row of cine channel tiles, then a titled
 * horizontal row of films for each genre row from classicRows. The rows and an id-to-film map are
 * remembered per catalog, so recomposition does not rebuild them. focusRequestId lets a caller
 * move focus back to an item. Cine tiles match it against "cine:" plus the channel id, and genre
 * rows hand it on to classicsItemContent together with the first film's id. Opening a tile reports
 * the channel's index in catalog.cineChannels, and opening a film hands over the Classic.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.CineChannel
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.cineSlotAt
import com.eltavex.canales.data.classicRows
import com.eltavex.canales.data.name
import com.eltavex.canales.data.title

/** The classics page: the cine channels, then one row of films per genre. */
@Composable
fun ClassicsPage(
    catalog: Catalog,
    language: AppLanguage,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onOpen: (Classic) -> Unit,
    onOpenCine: (Int) -> Unit,
) {
    // Recomputed only when the catalog or the language changes, since the row titles depend on the
    // language.
    val rows = remember(catalog, language) { catalog.classicRows(language) }
    // The map lets each tile resolve its schedule's films by id. If two classics share an id,
    // associateBy keeps the last one.
    val classicsById = remember(catalog) { catalog.classics.associateBy { it.id } }
    // The id of the first film in the first row, or an empty string when there are no rows or the
    // first row is empty. It is passed to every row's item content.
    val firstId = rows.firstOrNull()?.items?.firstOrNull()?.id.orEmpty()
    HomePage("🎬  " + stringResource(R.string.nav_classics)) {
        // With no cine channels, the whole tile row and its "cine" item are left out.
        if (catalog.cineChannels.isNotEmpty()) {
            item(key = "cine") {
                LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The index reported is the channel's position in catalog.cineChannels. The
                    // "cine:" key is the same string that focusRequestId is compared with.
                    itemsIndexed(catalog.cineChannels, key = { _, it -> "cine:" + it.id }) { index, channel ->
                        CineTile(channel, language, classicsById, focusRequestId == "cine:" + channel.id, onFocusRequestHandled) { onOpenCine(index) }
                    }
                }
            }
        }
        // Each genre row gets its own item keyed by "genre:" plus the row id, so the rows' ids
        // need to be distinct.
        rows.forEach { row ->
            item(key = "genre:" + row.id) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The row title comes from classicRows, which was built for the current
                    // language.
                    Text(row.title, modifier = Modifier.padding(horizontal = 48.dp), style = MaterialTheme.typography.titleLarge, color = Color.White)
                    LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Keys, content types and item content all come from the classicsItem
                        // helpers, which receive the full row list and the focus id.
                        items(
                            count = row.items.size,
                            key = classicsItemKey(row.items) { it.id },
                            contentType = classicsItemContentType(row.items, ClassicsItemDefaultKey),
                            itemContent = classicsItemContent(row.items, language, focusRequestId.orEmpty(), firstId, row, rows, onFocusRequestHandled, onOpen),
                        )
                    }
                }
            }
        }
    }
}

/** A cine channel's tile: its name and the film its schedule plays now. */
@Composable
private fun CineTile(
    channel: CineChannel,
    language: AppLanguage,
    classicsById: Map<String, Classic>,
    requestFocus: Boolean,
    onFocusRequestHandled: () -> Unit,
    onOpen: () -> Unit,
) {
    // A focus request is made when requestFocus is true, and onFocusRequestHandled reports that it
    // has been handled.
    val requester = rememberFocusRequest(requestFocus, onFocusRequestHandled)
    // The schedule is read at the current time on each composition and is not remembered, so "now
    // playing" changes only when the tile recomposes. It is null when cineSlotAt finds no slot.
    val playing = cineSlotAt(channel, classicsById, System.currentTimeMillis())?.classic?.title(language)
    // Both onClick and onTap open the channel. Focus turns the tile orange and scales it to 105%.
    Surface(
        onClick = onOpen,
        modifier = Modifier.width(260.dp).height(120.dp).focusRequester(requester).onTap { onOpen() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Brand.Neutral, contentColor = Color.White, focusedContainerColor = Brand.Orange, focusedContentColor = Brand.OrangeInk),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = brandSurfaceBorder(),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text("${channel.icon}  ${channel.name(language)}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // Without a current film the second line is not drawn. A long title is cut to two
            // lines with an ellipsis.
            playing?.let { Text("▶ $it", style = MaterialTheme.typography.labelMedium, maxLines = 2, overflow = TextOverflow.Ellipsis) }
        }
    }
}
