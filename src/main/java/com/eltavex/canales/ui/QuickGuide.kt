/*
 * Draws two TV overlays: a bottom bar that shows one channel row with its header, and a side panel
 * that lists navigable pages. Neither keeps state of its own; row changes, focus targets,
 * favourites and page selection all come in as parameters and go back out through callbacks. In
 * the bar, focusChannelId decides where the card list starts and which card asks for focus, and
 * each focused card reports its index through onFocusedIndex. In the panel, focus requested on
 * first show lands on the selected entry, and each later focus change calls onFocusPage before a
 * click calls onOpenPage.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.eltavex.canales.R
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.NavKey

/** Ancho del panel de páginas. */
val GuidePagesWidth = 300.dp

/**
 * Barra inferior con la fila de canales actual. Las flechas ▲▼ pasan a la fila anterior o
 * siguiente; la ◀ abre el panel de páginas.
 */
@Composable
fun QuickGuide(
    row: ChannelRow,
    pageLabel: String,
    onOpenPages: () -> Unit,
    showHint: Boolean,
    hasPrevious: Boolean,
    hasNext: Boolean,
    focusChannelId: String?,
    onFocusHandled: () -> Unit,
    onFocusedIndex: (Int) -> Unit,
    onSelect: (Channel) -> Unit,
    onPreviousRow: () -> Unit,
    onNextRow: () -> Unit,
    favorites: List<String>,
    onToggleFavorite: (Channel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gradient is transparent at the top and reaches 85% black at 30% of the height, so the
    // video stays visible behind the upper part while the text and cards below sit on a dark band.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(0f to Color.Transparent, 0.3f to Color.Black.copy(alpha = 0.85f))
            )
            .padding(top = 48.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header row: the page label, the previous-row arrow, the row title with its channel
        // count, the next-row arrow and an optional hint, all vertically centred.
        Row(
            modifier = Modifier.padding(horizontal = 48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // ◀ abre el panel de páginas.
            Text(
                "◀ $pageLabel",
                color = Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                modifier = Modifier.onTap { onOpenPages() },
            )
            // The spacers keep fixed gaps, so only the title and the hint give way when space runs
            // short.
            Spacer(Modifier.width(20.dp))
            // Flechas para pasar a la fila anterior o siguiente.
            GuideArrow("▲", hasPrevious, onPreviousRow)
            Spacer(Modifier.width(12.dp))
            // The title and the hint each have weight 1 with fill = false, so they split the width
            // left after the fixed items without stretching. With 600dp left, each gets at most
            // 300dp and ellipsizes past that; without the hint the title may use all 600dp.
            Text(
                "${row.section.title} · ${row.channels.size}",
                modifier = Modifier.weight(1f, fill = false),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.width(12.dp))
            // The arrow greys out and ignores taps when hasNext is false, so onNextRow is never
            // called past the last row.
            GuideArrow("▼", hasNext, onNextRow)
            // When the hint is off, its spacer is dropped too, so no empty gap is left after the
            // arrow.
            if (showHint) {
                Spacer(Modifier.width(24.dp))
                Text(
                    stringResource(R.string.guide_hint),
                    modifier = Modifier.weight(1f, fill = false),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
        // indexOfFirst returns -1 for a null or unknown id, and coerceAtLeast turns that into 0.
        // If the id is found at position 5, the list opens with card 5 as the first visible item.
        val initialIndex = row.channels.indexOfFirst { it.id == focusChannelId }.coerceAtLeast(0)
        // The remembered state reads initialFirstVisibleItemIndex only when it is first created,
        // so a later focusChannelId does not scroll by itself; moving focus is left to the card's
        // requestFocus.
        val rowState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
        LazyRow(
            state = rowState,
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Keys come from channel.id, which must be unique within a row because lazy lists
            // reject duplicate keys; stable keys also keep each card's state attached to its
            // channel when the list changes.
            itemsIndexed(row.channels, key = { _, channel -> channel.id }) { index, channel ->
                Box(modifier = Modifier.onFocusChanged { if (it.hasFocus) onFocusedIndex(index) }) {
                    // hasFocus on the wrapping Box is also true when focus is inside the card, so
                    // the index is reported whatever child holds focus. Only the card whose id
                    // equals focusChannelId gets requestFocus = true. The favourite check scans
                    // the favorites list once for each card.
                    ChannelCard(
                        channel = channel,
                        requestFocus = channel.id == focusChannelId,
                        onFocusRequestHandled = onFocusHandled,
                        onClick = { onSelect(channel) },
                        width = 208.dp,
                        isFavorite = channel.id in favorites,
                        onLongClick = { onToggleFavorite(channel) },
                    )
                }
            }
        }
    }
}

/** Flecha de navegación de la guía, atenuada e inactiva cuando no está habilitada. */
@Composable
private fun GuideArrow(symbol: String, enabled: Boolean, onClick: () -> Unit) {
    // Disabled arrows drop to 25% opacity against 90% for enabled ones, and the tap handler checks
    // enabled before calling onClick.
    Text(
        symbol,
        color = Color.White.copy(alpha = if (enabled) 0.9f else 0.25f),
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.onTap { if (enabled) onClick() },
    )
}

/**
 * Panel de páginas: lista de entradas con cabeceras opcionales. Enfocar una entrada avisa con
 * [onFocusPage] y pulsarla la abre con [onOpenPage].
 */
@Composable
fun GuidePages(
    entries: List<NavEntry>,
    selected: NavKey,
    onFocusPage: (NavKey) -> Unit,
    onOpenPage: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A single requester is attached only to the entry whose key equals selected. If no entry
    // matches, requestFocus throws because nothing is attached, and runCatching absorbs that.
    // LaunchedEffect(Unit) runs this once, when the panel enters composition.
    val entryFocus = remember { FocusRequester() }
    // Al aparecer, el foco cae en la página seleccionada.
    LaunchedEffect(Unit) { runCatching { entryFocus.requestFocus() } }

    // Degradado casi opaco que se desvanece hacia el borde derecho.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(GuidePagesWidth)
            .background(
                Brush.horizontalGradient(
                    0f to Color(0xF2101014),
                    0.85f to Color(0xE6101014),
                    1f to Color(0x00101014L),
                )
            )
            .padding(start = 16.dp, top = 32.dp, end = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // The title and the hint sit outside the scrolling column, so they stay in place while the
        // entries scroll.
        Text(
            stringResource(R.string.guide_pages_title),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 12.dp, bottom = 4.dp),
        )
        Text(
            stringResource(R.string.guide_pages_hint),
            color = Color.White.copy(alpha = 0.55f),
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(start = 12.dp, bottom = 12.dp),
        )
        // weight(1f) gives the list all the height left under the two texts, which lets
        // verticalScroll scroll within a bounded height. focusGroup makes D-pad traversal treat
        // the entries as one unit.
        Column(
            modifier = Modifier
                .weight(1f)
                .focusGroup()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // A non-null header is drawn in upper case just above its entry, so one header starts
            // each group of the entries that follow it.
            entries.forEach { entry ->
                entry.header?.let {
                    Text(
                        it.uppercase(),
                        color = Color.White.copy(alpha = 0.45f),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 4.dp),
                    )
                }
                // isSelected drives three things: which entry carries the focus requester, its
                // faint resting background and its bold label.
                val isSelected = entry.key == selected
                // Every focus gain calls onFocusPage, including the initial request, so moving
                // through the list reports each page before any click calls onOpenPage. When
                // focused, the surface turns white with dark content and grows by 3%.
                Surface(
                    onClick = { onOpenPage(entry.key) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .then(if (isSelected) Modifier.focusRequester(entryFocus) else Modifier)
                        .onFocusChanged { if (it.isFocused) onFocusPage(entry.key) }
                        .onTap { onOpenPage(entry.key) },
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = if (isSelected) Color.White.copy(alpha = 0.12f) else Color.Transparent,
                        contentColor = Color.White,
                        focusedContainerColor = Color.White,
                        focusedContentColor = Color(0xFF101014),
                    ),
                    scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
                ) {
                    // The row fills the fixed 40dp height so that centring puts the icon and label
                    // in the middle of the surface.
                    Row(
                        modifier = Modifier.fillMaxHeight().padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon is plain text, drawn at a fixed 18sp and limited to one line.
                        Text(entry.icon, fontSize = 18.sp, maxLines = 1)
                        Spacer(Modifier.width(12.dp))
                        // The label ellipsizes on one line, so long names cannot change the 40dp
                        // entry height.
                        Text(
                            entry.label,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                }
            }
        }
    }
}
