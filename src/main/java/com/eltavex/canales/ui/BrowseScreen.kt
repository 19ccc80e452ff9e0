package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.FilterChip
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.R
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.LiveStatusFeed
import com.eltavex.canales.data.LiveStream
import com.eltavex.canales.data.ViewerRegion
import com.eltavex.canales.data.YouTubeLiveResolver
import com.eltavex.canales.data.areaLabel
import com.eltavex.canales.data.isRadio
import com.eltavex.canales.data.subtitle
import com.eltavex.canales.data.usStateName
import java.io.IOException
import kotlin.comparisons.compareBy

/** Marker value telling the page to move focus to its first channel card. */
const val FOCUS_FIRST = "\u0000first"

/**
 * Scrolling page of a section: header, optional top row, area picker and one
 * row per [ChannelRow].
 */
@Composable
fun ChannelRowsPage(
    title: String,
    rows: List<ChannelRow>,
    /** Areas to pick from. Empty -> no picker. */
    markets: List<String>,
    selectedMarket: String?,
    onMarketSelected: (String) -> Unit,
    /** Areas marked as favorites (long press); starred first in the picker. */
    favoriteMarkets: List<String> = emptyList(),
    onToggleFavoriteMarket: (String) -> Unit = {},
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onChannelClick: (Channel) -> Unit,
    /** Favorited channels show a highlighted ★; long-press toggles. */
    favorites: List<String>,
    onToggleFavorite: (Channel) -> Unit,
    /** Shown instead of rows when there is nothing to browse. */
    emptyMessage: String,
    modifier: Modifier = Modifier,
    /** Optional content rendered between the header and the market picker. */
    topRow: @Composable () -> Unit = {},
) {
    // With no rows there is no card to focus, so a "focus first" request is
    // acknowledged right away.
    if (rows.isEmpty() && focusRequestId == FOCUS_FIRST) {
        // Keyed on Unit, so the acknowledgement runs once while this branch stays composed.
        // Without it the "focus first" request would stay pending with no card to consume it.
        LaunchedEffect(Unit) {
            onFocusRequestHandled()
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        item(key = "header") {
            Column(Modifier.padding(horizontal = 48.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                Text(
                    text = stringResource(R.string.favorites_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                )
                // Only explain the members badge when some card on this page
                // can show it.
                val allChannels = rows.flatMap { it.channels }
                // Evaluated inside the header item, so the legend appears only once the feed
                // confirms members-only streams somewhere on the page.
                if (hasMemberSignals(allChannels)) {
                    Text(
                        text = stringResource(R.string.legend_members),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                    )
                }
            }
        }

        // This item is always present, even when topRow draws nothing, so the LazyColumn's spacing
        // applies around it.
        item(key = "top-row") {
            topRow()
        }

        // With no areas the picker item is left out entirely rather than shown empty.
        if (markets.isNotEmpty()) {
            item(key = "markets") {
                MarketPicker(
                    markets = markets,
                    selectedMarket = selectedMarket,
                    onMarketSelected = onMarketSelected,
                    favorites = favoriteMarkets,
                    onToggleFavorite = onToggleFavoriteMarket,
                )
            }
        }

        // The empty message takes the place of the rows. The header, top row and picker stay, so
        // the area can still be changed.
        if (rows.isEmpty()) {
            item(key = "empty") {
                Text(
                    text = emptyMessage,
                    modifier = Modifier.padding(horizontal = 48.dp, vertical = 24.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                )
            }
        }

        // Section ids are item keys, so they must be unique within the page and must not equal
        // "header", "top-row", "markets" or "empty". LazyColumn rejects duplicate keys.
        channelRowsPageItems(rows, focusRequestId, rows, onFocusRequestHandled, onChannelClick, favorites, onToggleFavorite)
    }
}

/**
 * Area picker: a chip per area, favorite areas first (starred), the rest
 * alphabetically by label. Titled "state" when any area is a US state,
 * otherwise "city".
 */
@Composable
private fun MarketPicker(
    markets: List<String>,
    selectedMarket: String?,
    onMarketSelected: (String) -> Unit,
    /** Favorite areas are listed first, marked with ★; long-press flips
     *  membership. */
    favorites: List<String> = emptyList(),
    onToggleFavorite: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val language = AppLanguage.current(context)
    // One US state among the areas is enough to title the whole picker "state".
    val isStates = markets.any { usStateName(it, language) != null }
    // Favorites come first because false sorts before true. Among favorites, indexOf keeps the
    // favorites list order. For all other areas indexOf is -1, so they tie and fall through to the
    // label comparison. Example: favorites [b, a] and markets [a, c, b, d] give b, a, then c and d
    // by label.
    val areas = markets.map { it to areaLabel(it, language) }
        .sortedWith(
            compareBy(
                { it.first !in favorites }, // favorites first
                { favorites.indexOf(it.first) }, // ...in the order of the favorites list
                { it.second }, // the rest alphabetically
            ),
        )
        .map { (value, label) ->
            value to (if (value in favorites) "\u2605 $label" else label)
        }
    ChipPicker(
        title = stringResource(if (isStates) R.string.state else R.string.city) +
            " \u00b7 " + stringResource(R.string.state_favorite_hint),
        options = areas,
        selected = selectedMarket,
        onSelect = onMarketSelected,
        onLongSelect = onToggleFavorite,
    )
}

/**
 * A titled, horizontally scrolling row of selectable chips. Focus returns to
 * the selected chip when the row is re-entered. With [onLongSelect], a long
 * press on a chip reports its value.
 */
@Composable
fun ChipPicker(
    title: String,
    options: List<Pair<String, String>>,
    selected: String?,
    onSelect: (String) -> Unit,
    onLongSelect: ((String) -> Unit)? = null,
) {
    val selectedFocus = remember { FocusRequester() }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 48.dp),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // The restorer is placed on the same group the row declares with focusGroup. This makes
        // re-entering the row from above or below land on the selected chip rather than the
        // nearest one.
        Row(
            modifier = Modifier
                .focusRestorer(selectedFocus)
                .focusGroup()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            options.forEach { (option, label) ->
                val isSelected = option == selected
                FilterChip(
                    selected = isSelected,
                    onClick = { onSelect(option) },
                    onLongClick = onLongSelect?.let { toggle -> { toggle(option) } },
                    modifier = Modifier
                        .then(if (isSelected) Modifier.focusRequester(selectedFocus) else Modifier)
                        .onTap(onLongSelect?.let { toggle -> { toggle(option) } }, { onSelect(option) }),
                ) {
                    Text(label)
                }
            }
        }
    }
}

/** 16:9 channel card with artwork or logo, title, subtitle and status badges. */
@Composable
fun ChannelCard(
    channel: Channel,
    requestFocus: Boolean,
    onFocusRequestHandled: () -> Unit,
    onClick: () -> Unit,
    width: Dp = 256.dp,
    /** Favorited channels render a highlighted ★ in the corner. */
    isFavorite: Boolean = false,
    /** Called on a long press. */
    onLongClick: (() -> Unit)? = null,
) {
    val requester = remember { FocusRequester() }
    // Keyed on requestFocus, so it reruns when the flag changes. It acknowledges only after
    // requesting focus, which lets the caller clear the request and stop other cards from taking
    // it.
    LaunchedEffect(requestFocus) {
        if (requestFocus) {
            requester.requestFocus()
            onFocusRequestHandled()
        }
    }

    val (status, signals) = rememberLiveStatus(channel)
    // Recomputed whenever status changes, so the members count follows each fresh resolution of
    // the channel's streams.
    val members = remember(channel.id, status) {
        channel.youtubeChannelId?.let { LiveStatusFeed.membersOnly(it).size } ?: 0
    }
    // Height is 9/16 of the width. For example, the default 256.dp gives 144.dp.
    val cardModifier = Modifier
        .size(width = width, height = width * 9 / 16)
        .focusRequester(requester)
        .onTap(onLongClick, onClick)

    Card(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = cardModifier,
        colors = CardDefaults.colors(containerColor = tileColor(channel.id)),
        scale = CardDefaults.scale(focusedScale = 1.08f),
    ) {
        // Off-air cards are dimmed; status labels sit in the top corner.
        Box(modifier = Modifier.fillMaxSize()) {
            // Only this inner box is dimmed. The badges and star drawn after it stay fully opaque
            // even when the channel is off air.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (status == LiveStatus.OffAir) 0.45f else 1f),
            ) {
                // Artwork wins over the logo. With neither, the card shows only its tile color,
                // scrim and text.
                if (channel.artworkUrl != null) {
                    AsyncImage(
                        model = channel.artworkUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else if (channel.logoUrl != null) {
                    AsyncImage(
                        model = channel.logoUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .offset(y = (-14).dp)
                            .size(64.dp)
                            .clip(CircleShape),
                    )
                }
                // Bottom scrim behind the title.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.45f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.85f),
                            ),
                        ),
                )
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                ) {
                    Text(
                        text = channel.name,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = channel.subtitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.75f),
                        maxLines = 1,
                    )
                }
            }

            // Status badges: live (with a count of extra signals), 24/7, off
            // air or region-blocked, then the members-only and radio markers.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                when (status) {
                    LiveStatus.Live -> {
                        Badge(stringResource(R.string.badge_live), LiveRed)
                        // More than one viewable stream: show how many.
                        if (signals > 1) {
                            Badge(
                                pluralStringResource(R.plurals.badge_signals, signals, signals),
                                Color.Black.copy(alpha = 0.6f),
                            )
                        }
                    }
                    LiveStatus.AlwaysOn -> Badge("24/7", Color.Black.copy(alpha = 0.6f))
                    LiveStatus.OffAir -> Badge(stringResource(R.string.badge_off_air), Color(0xFF424242))
                    LiveStatus.Region -> Badge(stringResource(R.string.badge_region), Color(0xFF6D4C41))
                    // Checking and unknown states show no status badge; only the later markers may
                    // appear.
                    LiveStatus.Checking, LiveStatus.Unknown -> Unit
                }
                if (members > 0) {
                    Badge(stringResource(R.string.badge_members), Color(0xFF1565C0))
                }
                // Radio streams get their own marker.
                if (channel.isRadio) {
                    Badge(stringResource(R.string.badge_radio), RadioPurple)
                }
            }

            // Drawn last in the outer box, so the star sits above the artwork and is not dimmed.
            if (isFavorite) {
                Text(
                    text = "★",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.titleLarge,
                    color = FavoriteYellow,
                )
            }
        }
    }
}

@Composable
internal fun Badge(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier
            .background(color, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = Color.White,
    )
}

/** Maps public `live` streams to the card conclusion: visible signals (members
 *  excluded) filtered by the viewer's region → live / region-blocked / off air. */
private fun List<LiveStream>.toCardLive(): CardLive {
    // Members-only streams never count towards live. A channel whose only streams are for members
    // shows as off air.
    val onAir = filter { !it.membersOnly }
    if (onAir.isEmpty()) return CardLive(LiveStatus.OffAir)
    val country = ViewerRegion.country
    // For example, three public streams with two blocked in the viewer's country give Live with a
    // count of 1. If all three are blocked, the result is Region.
    val viewable = onAir.count { !it.blockedIn(country) }
    return if (viewable > 0) CardLive(LiveStatus.Live, viewable)
    else CardLive(LiveStatus.Region)
}

/** Maximum age of a cached live-stream resolution before it is requested again. */
private const val STATUS_MAX_AGE_MILLIS = 5 * 60_000L

/** Live status of a channel's card: YouTube channels are resolved through
 *  their live streams; channels without a YouTube id are always on. */
@Composable
private fun rememberLiveStatus(channel: Channel): CardLive {
    val ytId = channel.youtubeChannelId
    // Keyed on channel.id, so the state survives recomposition but resets when the card is reused
    // for another channel.
    val status = remember(channel.id) {
        mutableStateOf(
            when {
                ytId == null -> CardLive(LiveStatus.AlwaysOn)
                // Start from the cached resolution, if any, instead of
                // "checking"; the LaunchedEffect below refreshes it.
                else -> YouTubeLiveResolver.cached(ytId)?.toCardLive()
                    ?: CardLive(LiveStatus.Checking)
            },
        )
    }
    if (ytId != null) {
        // Runs once per YouTube id and restarts if the id changes. Cached results no older than
        // five minutes (300,000 ms) may be reused.
        LaunchedEffect(ytId) {
            status.value = try {
                YouTubeLiveResolver.liveStreams(ytId, STATUS_MAX_AGE_MILLIS).toCardLive()
            } catch (_: IOException) {
                // Unknown shows no badge, so a network failure does not dim the card the way off
                // air does.
                CardLive(LiveStatus.Unknown) // no connection: unknown, not offline
            }
        }
    }
    return status.value
}

/** Deterministic palette color per channel id. */
private val tilePalette = listOf(
    Color(0xFF1E4F8A),
    Color(0xFF7A2E3A),
    Color(0xFF2E6B4F),
    Color(0xFF5B3C88),
    Color(0xFF8A5A1E),
    Color(0xFF1F6F78),
    Color(0xFF6B2E6B),
    Color(0xFF3D4A5C),
)

/**
 * floorMod keeps the index in 0..7 even for a negative hashCode. For example, a hashCode of -3
 * maps to index 5. String.hashCode is deterministic, so an id gets the same color on every run.
 */
private fun tileColor(id: String): Color =
    tilePalette[Math.floorMod(id.hashCode(), tilePalette.size)]

private val LiveRed = Color(0xFFE53935)
private val RadioPurple = Color(0xFF7B1FA2)
private val FavoriteYellow = Color(0xFFFFC107)

/** True when any channel in [channels] has members-only streams.
 *  Evaluates to false while the channel-id feed is still loading. */
@Composable
fun hasMemberSignals(channels: List<Channel>): Boolean {
    // Keyed on the channel list, so it restarts when the list changes. It reports false until the
    // first evaluation finishes.
    val any by produceState(initialValue = false, channels) {
        // Make sure the channel-id map has been loaded before evaluating ids;
        // a failed load still evaluates with what is known.
        runCatching { LiveStatusFeed.liveByChannel() }
        // A channel without a YouTube id never counts as having members-only streams.
        value = channels.any { it.youtubeChannelId?.let { id -> LiveStatusFeed.membersOnly(id).isNotEmpty() } == true }
    }
    return any
}
