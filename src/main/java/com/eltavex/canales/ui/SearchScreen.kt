/*
 * Builds the TV search page as one vertical lazy list whose sections depend on the trimmed query.
 * The query, results, titles and suggestion lists all come from the caller and flow back out only
 * through callbacks such as onQueryChange and onOpenEvent; the page itself holds just a focus
 * requester and the field's focus flag. Below the field, a short query shows a hint with live and
 * featured suggestions, a long query with nothing found shows a message, and otherwise one titled
 * horizontal row appears per non-empty category, followed by a YouTube search entry. ResultRow is
 * the shared header-plus-row layout that the search rows, LiveNowRow and HighlightsRow all draw
 * through. PromoCard reports each impression through onShown, keyed by promo id.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.R
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.Highlight
import com.eltavex.canales.data.MIN_SEARCH_LENGTH
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.Provider
import com.eltavex.canales.data.SearchResults
import com.eltavex.canales.data.SectionHit
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.TitleItem

/** Width of the poster artwork on a promo card. */
private val POSTER_WIDTH = 112.dp

/**
 * Search page: the query field, then live suggestions while the trimmed query is shorter than two
 * characters, or the result rows once it is long enough, followed by a YouTube search for the query.
 */
@Composable
fun SearchPage(
    query: String,
    onQueryChange: (String) -> Unit,
    results: SearchResults,
    titles: List<TitleItem>,
    onOpenTitle: (TitleItem) -> Unit,
    liveNow: List<SportEvent>,
    featured: List<Promo>,
    providersById: Map<String, Provider>,
    watchNames: (SportEvent) -> List<String>,
    language: AppLanguage,
    favorites: List<String>,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onOpenEvent: (SportEvent) -> Unit,
    onChannelClick: (Channel) -> Unit,
    onOpenPromo: (Promo) -> Unit,
    onShown: (impressionKey: String, capability: String, providerId: String?, sponsored: Boolean?) -> Unit,
    modifier: Modifier = Modifier,
    onSearchYouTube: (String) -> Unit = {},
    onOpenSection: (SectionHit) -> Unit = {},
) {
    // Remembered so the same requester stays attached to the text field across recompositions; the
    // effect below and SearchField's focusRequester modifier must share this one instance.
    val fieldFocus = remember { FocusRequester() }
    // When asked to, pull focus into the field, then report the request as handled.
    LaunchedEffect(focusRequestId) {
        // Only FOCUS_FIRST acts; null or any other id leaves focus alone and does not report
        // anything. Because the effect is keyed on the id, it reruns only when the id changes, so
        // a second request needs the id to change in between.
        if (focusRequestId == FOCUS_FIRST) {
            // requestFocus throws if the requester is not yet attached to a focused node;
            // runCatching swallows that, and the request is still reported as handled, so a failed
            // attempt is not retried.
            runCatching { fieldFocus.requestFocus() }
            onFocusRequestHandled()
        }
    }
    // Spaces at either end do not count, e.g. "  a " trims to "a" with length 1. This one flag
    // picks between suggestions and results and also decides whether the YouTube entry is added.
    val hasQuery = query.trim().length >= MIN_SEARCH_LENGTH

    // Every section is its own item with a fixed string key, so the list keeps per-section state
    // when the page switches between suggestion, empty and result modes.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        // The field is always the first item under the same key, so typing across the threshold
        // does not recreate it or drop its focus.
        item(key = "field") {
            Column(
                Modifier.padding(horizontal = 48.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    stringResource(R.string.nav_search),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Hands the shared requester down so the focus effect above can reach the field.
                SearchField(query, onQueryChange, fieldFocus)
            }
        }

        // Exactly one of the three branches below runs for any query; the YouTube item after them
        // is added separately.
        if (!hasQuery) {
            item(key = "hint") {
                Text(
                    stringResource(R.string.search_hint_keyboard),
                    modifier = Modifier.padding(horizontal = 48.dp),
                    color = Color.White.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Suggestions use the caller's liveNow and featured lists rather than the search
            // results, and leave upcoming at its empty default; when both lists are empty
            // LiveNowRow draws nothing, so only the hint remains.
            item(key = "suggest-live") {
                LiveNowRow(
                    title = stringResource(R.string.live_now_row),
                    events = liveNow,
                    promos = featured,
                    providersById = providersById,
                    watchNames = watchNames,
                    language = language,
                    onOpenEvent = onOpenEvent,
                    onOpenPromo = onOpenPromo,
                    onShown = onShown,
                )
            }
        } else if (results.isEmpty && titles.isEmpty()) {
            // Reached only when the query is long enough but both the result set and the separate
            // titles list are empty; the message shows the trimmed query, not the raw text.
            item(key = "empty") {
                Text(
                    stringResource(R.string.search_empty, query.trim()),
                    modifier = Modifier.padding(horizontal = 48.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        } else {
            // Each category is added only when it has entries, in the fixed order sections, live,
            // upcoming, channels, titles, featured.
            if (results.sections.isNotEmpty()) {
                item(key = "sections") {
                    ResultRow(stringResource(R.string.search_sections), results.sections.size) {
                        // Items are keyed by element id, so ids must be unique within a row; a
                        // repeated key makes the lazy row throw.
                        items(results.sections.size, key = { results.sections[it].key.id }) {
                            // SearchSectionItem yields a function that is called here with the
                            // item scope and index.
                            SearchSectionItem(results.sections, onOpenSection)(this, it)
                        }
                    }
                }
            }
            if (results.live.isNotEmpty()) {
                item(key = "live") {
                    ResultRow(stringResource(R.string.live_now_row), results.live.size) {
                        items(results.live.size, key = { results.live[it].id }) {
                            // Live and upcoming rows share SearchEventItem; the upcoming row
                            // differs only by passing live = false.
                            SearchEventItem(results.live, watchNames, onOpenEvent)(this, it)
                        }
                    }
                }
            }
            if (results.upcoming.isNotEmpty()) {
                item(key = "upcoming") {
                    ResultRow(stringResource(R.string.search_upcoming), results.upcoming.size) {
                        items(results.upcoming.size, key = { results.upcoming[it].id }) {
                            SearchEventItem(results.upcoming, watchNames, onOpenEvent, live = false)(this, it)
                        }
                    }
                }
            }
            if (results.channels.isNotEmpty()) {
                item(key = "channels") {
                    ResultRow(stringResource(R.string.search_channels), results.channels.size) {
                        items(results.channels.size, key = { results.channels[it].id }) {
                            // favorites goes with each channel item so its favourite state can be
                            // shown in the row.
                            SearchChannelItem(results.channels, onChannelClick, favorites)(this, it)
                        }
                    }
                }
                // This item is registered whenever channels were found, so it composes nothing
                // when the check below fails.
                item(key = "members-legend") {
                    // Only when the found channels carry member signals.
                    if (hasMemberSignals(results.channels)) {
                        Text(
                            stringResource(R.string.legend_members),
                            modifier = Modifier.padding(horizontal = 48.dp),
                            color = Color.White.copy(alpha = 0.6f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            // Titles come from their own parameter rather than from results, yet they count toward
            // the empty check above.
            if (titles.isNotEmpty()) {
                item(key = "titles") {
                    ResultRow(stringResource(R.string.search_titles), titles.size) {
                        items(titles.size, key = { titles[it].id }) {
                            SearchTitleItem(titles, onOpenTitle)(this, it)
                        }
                    }
                }
            }
            if (results.featured.isNotEmpty()) {
                item(key = "featured") {
                    ResultRow(stringResource(R.string.search_featured), results.featured.size) {
                        items(results.featured.size, key = { results.featured[it].id }) {
                            // providersById goes down so each promo card can look up its provider.
                            SearchPromoItem(results.featured, language, onOpenPromo, onShown, providersById)(this, it)
                        }
                    }
                }
            }
        }

        // Offers a YouTube search for the trimmed query.
        if (hasQuery) {
            // Added after whichever branch ran, including the empty-result message, so a search
            // that found nothing still offers YouTube.
            item(key = "youtube") {
                // Trimmed once so the label and both click paths use the same text.
                val q = query.trim()
                // Both the surface's onClick and the onTap modifier call onSearchYouTube with q.
                // The focused colour turns red and the card grows to 1.03 scale.
                Surface(
                    onClick = { onSearchYouTube(q) },
                    modifier = Modifier.padding(horizontal = 48.dp).onTap { onSearchYouTube(q) },
                    shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = Color(0xFF2A2A31),
                        focusedContainerColor = Color(0xFFCC0000),
                    ),
                    scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
                ) {
                    Column(Modifier.padding(horizontal = 24.dp, vertical = 14.dp), verticalArrangement = Arrangement.Top) {
                        // One line with an ellipsis keeps a long query from making the entry
                        // taller.
                        Text(
                            "▶  ${stringResource(R.string.search_youtube, q)}",
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            stringResource(R.string.search_youtube_hint),
                            color = Color.White.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The query field. Focusing it shows the software keyboard; the keyboard's search action hides it.
 * A clear button appears while the query is not empty.
 */
@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    requester: FocusRequester,
) {
    // May be null when no software keyboard controller is available, which is why every use goes
    // through ?.
    val keyboard = LocalSoftwareKeyboardController.current
    // Mirrors the text field's focus only to draw the white border.
    var focused by remember { mutableStateOf(false) }
    // widthIn comes before fillMaxWidth, so the field fills the width but stops at 900dp; padding
    // comes last, so background and border cover the padded area.
    Row(
        Modifier
            .widthIn(max = 900.dp)
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.10f), RoundedCornerShape(12.dp))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(12.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🔍", fontSize = 22.sp)
        Spacer(Modifier.width(14.dp))
        Box(Modifier.weight(1f)) {
            // The placeholder sits under the text field in the same Box and uses the raw query, so
            // a query of only spaces hides it.
            if (query.isEmpty()) {
                Text(
                    stringResource(R.string.search_hint),
                    color = Color.White.copy(alpha = 0.45f),
                    maxLines = 1,
                    style = TextStyle(fontSize = 22.sp),
                )
            }
            // Text is hoisted: edits go out through onQueryChange and the field only shows what
            // the caller passes back as query.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester)
                    .onFocusChanged {
                        // Runs on every focus change, including losing focus, so the border clears
                        // when focus leaves.
                        focused = it.isFocused
                        if (it.isFocused) keyboard?.show()
                    },
                textStyle = TextStyle(color = Color.White, fontSize = 22.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { keyboard?.hide() }),
                singleLine = true,
                cursorBrush = SolidColor(Color.White),
            )
        }
        // Also uses the untrimmed query, so spaces alone show the clear button; tapping it sends
        // "" through onQueryChange.
        if (query.isNotEmpty()) {
            Spacer(Modifier.width(12.dp))
            Text("✕", modifier = Modifier.onTap { onQueryChange("") }, color = Color.White.copy(alpha = 0.7f), fontSize = 20.sp)
        }
    }
}

/**
 * Draws a "title · count" header over a horizontal lazy row filled by the caller's content. count
 * is not derived from content, so callers must pass the number of items they add. focusRestorer
 * makes focus re-entering the row return to the child focused last instead of the first one.
 */
@Composable
private fun ResultRow(title: String, count: Int, content: LazyListScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "$title · $count",
            modifier = Modifier.padding(horizontal = 48.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
        )
        // Horizontal content padding lines the first card up with the header's 48dp inset while
        // letting cards scroll to the edges.
        LazyRow(
            modifier = Modifier.focusRestorer(),
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            content = content,
        )
    }
}

// ---------------------------------------------------------------------------------------------
// Home strips (only rendered when non-empty)
// ---------------------------------------------------------------------------------------------

/** A row of live events, then upcoming events, then promos; nothing when all three are empty. */
@Composable
fun LiveNowRow(
    title: String,
    events: List<SportEvent>,
    promos: List<Promo>,
    providersById: Map<String, Provider>,
    watchNames: (SportEvent) -> List<String>,
    language: AppLanguage,
    onOpenEvent: (SportEvent) -> Unit,
    onOpenPromo: (Promo) -> Unit,
    onShown: (impressionKey: String, capability: String, providerId: String?, sponsored: Boolean?) -> Unit,
    upcoming: List<SportEvent> = emptyList(),
) {
    // Returns before ResultRow so no header with a count of zero is drawn.
    if (events.isEmpty() && promos.isEmpty() && upcoming.isEmpty()) return
    // The header counts all three lists, e.g. 2 live, 1 upcoming and 3 promos show "title · 6".
    ResultRow(title, events.size + upcoming.size + promos.size) {
        // Keys are prefixed so an event and a promo sharing an id do not collide; live and
        // upcoming share the "event:" prefix, so one event id must not appear in both lists.
        items(events.size, key = { "event:${events[it].id}" }) {
            LiveNowEventItem(events, onShown, watchNames, onOpenEvent)(this, it)
        }
        items(upcoming.size, key = { "event:${upcoming[it].id}" }) {
            // Upcoming events come after live ones and use LiveNowEventItemAlt.
            LiveNowEventItemAlt(upcoming, onShown, watchNames, onOpenEvent)(this, it)
        }
        // Promos come last, after all events.
        items(promos.size, key = { "promo:${promos[it].id}" }) {
            LiveNowPromoItem(promos, language, onOpenPromo, onShown, providersById)(this, it)
        }
    }
}

/** A row of highlights: matches and promoted titles; nothing when there are none. */
@Composable
fun HighlightsRow(
    title: String,
    items: List<Highlight>,
    providersById: Map<String, Provider>,
    watchNames: (SportEvent) -> List<String>,
    language: AppLanguage,
    onOpenEvent: (SportEvent) -> Unit,
    onOpenPromo: (Promo) -> Unit,
    onShown: (impressionKey: String, capability: String, providerId: String?, sponsored: Boolean?) -> Unit,
) {
    // Returns early so an empty list draws no header.
    if (items.isEmpty()) return
    ResultRow(title, items.size) {
        // The key is built by variant with the same prefixes as LiveNowRow. The when has no else,
        // so it compiles only while Match and Title cover every Highlight; a new variant needs a
        // key branch here.
        items(items.size, key = { i ->
            when (val h = items[i]) {
                is Highlight.Match -> "event:${h.event.id}"
                is Highlight.Title -> "promo:${h.promo.id}"
            }
        }) { index ->
            HighlightsRowItem(index, items, onShown, watchNames, onOpenEvent, language, onOpenPromo, providersById)
        }
    }
}

/**
 * A promo card tinted by its provider's colour when there is one, with an optional artwork
 * backdrop and poster, titled in the given language. Reports its impression when first shown.
 */
@Composable
fun PromoCard(
    promo: Promo,
    provider: Provider?,
    language: AppLanguage,
    onClick: () -> Unit,
    onShown: (impressionKey: String, capability: String, providerId: String?, sponsored: Boolean?) -> Unit,
) {
    // Keyed on promo.id, so onShown fires each time a card for a new promo enters composition,
    // including when the card scrolls back into a lazy row after being disposed.
    LaunchedEffect(promo.id) {
        // Impression key "promo:<id>" with capability "promo"; providerId is null when no provider
        // is known.
        onShown("promo:${promo.id}", "promo", provider?.id, promo.sponsored)
    }
    // Uses the provider's colour through parseColor and falls back to a fixed slate when there is
    // no provider or it has no colour.
    val accent = provider?.color?.let { parseColor(it) } ?: Color(0xFF3D4A5C)
    // Focused and unfocused colours are the same accent, so focus shows only through the 1.06
    // scale.
    Surface(
        onClick = onClick,
        modifier = Modifier.width(340.dp).height(168.dp).onTap { onClick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(14.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = accent,
            focusedContainerColor = accent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
    ) {
        // The accent-to-dark gradient is what shows when the promo has no artwork.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(accent, Color(0xFF15151B)),
                    ),
                ),
        ) {
            // The artwork and its dark scrim are both drawn only when imageUrl is set.
            promo.imageUrl?.let { url ->
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Keep the title legible over bright artwork.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color(0x33000000), Color(0xE6000000)),
                            ),
                        ),
                )
            }
            // The poster is drawn after the backdrop and scrim, so it sits on top at the end edge
            // at fixed width and full height.
            promo.posterUrl?.let { poster ->
                AsyncImage(
                    model = poster,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .width(POSTER_WIDTH)
                        .fillMaxHeight(),
                    contentScale = ContentScale.Crop,
                )
            }
            // With a poster, the end padding reserves its width plus a gap, 112 + 12 = 124dp
            // instead of 16dp, so text does not run under it.
            Column(
                Modifier.fillMaxSize().padding(start = 16.dp, top = 16.dp, end = if (promo.posterUrl != null) POSTER_WIDTH + 12.dp else 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge reads as an ad when the promo is sponsored and as featured
                    // otherwise.
                    Badge(
                        stringResource(
                            if (promo.sponsored) R.string.highlight_ad else R.string.highlight_featured,
                        ),
                        Color.Black.copy(alpha = 0.45f),
                    )
                }
                Text(
                    promo.title(language),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleLarge,
                )
                promo.subtitle(language)?.let {
                    Text(
                        it,
                        color = Color.White.copy(alpha = 0.85f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // The weighted spacer pushes the provider line to the bottom of the card.
                Spacer(Modifier.weight(1f))
                // The "watch on" line appears only when a provider was found.
                provider?.let {
                    Text(
                        stringResource(R.string.highlight_watch_on, it.name),
                        color = Color.White,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
