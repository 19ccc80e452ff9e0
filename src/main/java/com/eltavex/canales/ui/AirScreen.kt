/*
 * Builds two Compose screens for broadcast-style TV. AirPage reads the channels tuned by the
 * device's TV inputs through AirChannels once READ_TV_LISTINGS is granted. It matches each one to
 * a catalog channel by call sign, puts favorites first and lays them out as AirCards in a lazy
 * grid. A ContentObserver on the TvProvider channel table bumps a counter, and a debounced effect
 * reloads the list from that counter. Card clicks go to the in-app player dialog or tune the input
 * directly. VirtualAirHeader lets the viewer pick a country (labelled by countryLabel) and routes
 * each internet signal to an installed app, an in-app browser, the web or an official-apps dialog.
 */
package com.eltavex.canales.ui

import android.database.ContentObserver
import android.media.tv.TvContract
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.R
import com.eltavex.canales.data.AirChannel
import com.eltavex.canales.data.AirChannels
import com.eltavex.canales.data.AirFavorites
import com.eltavex.canales.data.AirSignal
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ViewerRegion
import com.eltavex.canales.data.airCountries
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The air_inputs summary is sent once per process.
private var airSummarySent = false

/**
 * "Air" page — the channels tuned by the device's TV inputs. Needs the
 * READ_TV_LISTINGS permission; without it the page shows a "grant access" prompt.
 */
@Composable
fun AirPage(
    catalog: Catalog,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is used for the permission check, channel queries, observer registration and
    // tuning.
    val context = LocalContext.current
    // Seeded once from the current permission state; after that only the permission-result
    // callback changes it.
    var granted by remember { mutableStateOf(AirChannels.hasPermission(context)) }
    // Loaded synchronously during the first composition when permission is already held, otherwise
    // empty until the callback reloads it.
    var channels by remember {
        mutableStateOf(if (granted) AirChannels.tuned(context, true) else emptyList())
    }

    // Changing granted here also re-keys the observer effect and the one-time summary effect
    // below.
    val askPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { ok ->
        granted = ok
        if (ok) channels = AirChannels.tuned(context, true)
        Analytics.track("air_permission", props = mapOf("granted" to ok, "from" to "page"))
    }

    // Map each tuned channel to a catalog channel via its call-signs so the card
    // can show the catalog name and logo.
    val info: Map<Long, Channel?> = remember(catalog, channels) {
        // Pairs of (uppercased call sign, catalog channel); a catalog channel with several call
        // signs contributes several pairs, kept in catalog order.
        val signs = catalog.channels
            .flatMap { c -> AirChannels.callSigns(c).map { it.uppercase(Locale.ROOT) to c } }
        // Every tuned channel gets an entry keyed by its id, null when nothing matched; a repeated
        // id keeps the later channel's match.
        channels.associate { ch ->
            val name = ch.name.uppercase(Locale.ROOT)
            // A sign matches only if the uppercased tuned name starts with it and AirChannels.find
            // also accepts the channel for that sign; the first such pair in catalog order wins,
            // so a tuned "KABC-HD" matches sign "KABC".
            val match = signs
                .firstOrNull { (sign, _) -> name.startsWith(sign) && AirChannels.find(listOf(ch), listOf(sign)) != null }
                ?.second
            ch.id to match
        }
    }

    // Favorites first — tap to tune, long-press to toggle a favorite.
    val favorites = remember { AirFavorites(context) }
    // Snapshot of the stored favorite keys; it is re-read after each toggle so `ordered`
    // recomputes.
    var favKeys by remember { mutableStateOf(favorites.all()) }
    // sortedBy is stable: favorites first in their ORIGINAL relative order,
    // the rest likewise — so the list doesn't scramble around the favorites.
    val ordered = remember(channels, favKeys) {
        val favs = favKeys
        // Example: channels [A, B, C] with only C a favorite become [C, A, B].
        channels.sortedBy { if (it.key in favs) 0 else 1 }
    }

    // Shared by the grid and the first card's focus handler, which scrolls it back to the header.
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    val firstCardFocus = remember { FocusRequester() }

    // Observe TvProvider's channel table so the grid rebuilds after the channels change.
    var listChanges by remember { mutableStateOf(0) }
    // Keyed by granted, so a permission change disposes the old observer and creates a new one;
    // registration only happens when granted, and a failed registration is swallowed, leaving the
    // list without live updates.
    DisposableEffect(granted) {
        val handler = Handler(Looper.getMainLooper())
        val obs = object : ContentObserver(handler) {
            // Runs on the main looper; each notification bumps listChanges, which restarts the
            // reload effect below.
            override fun onChange(selfChange: Boolean) { listChanges++ }
        }
        if (granted) runCatching {
            context.contentResolver.registerContentObserver(
                TvContract.Channels.CONTENT_URI, true, obs)
        }
        onDispose { context.contentResolver.unregisterContentObserver(obs) }
    }
    // Debounce: a scan fires a burst of change notifications; rebuild once, 2s later.
    LaunchedEffect(listChanges) {
        // Zero means no change notification has arrived yet, so the initial composition does not
        // reload.
        if (listChanges == 0 || !granted) return@LaunchedEffect
        // Every new increment cancels this coroutine while it waits, so only the last notification
        // of a burst reloads, after 2 seconds without further changes.
        delay(2000)
        val before = channels.size
        channels = AirChannels.tuned(context, true)
        // The event is sent only when the channel count differs, not when channels change in
        // place.
        if (channels.size != before) {
            Analytics.track(
                "air_list_change",
                props = mapOf("before" to before, "after" to channels.size),
            )
        }
    }

    // Channel currently open in the in-app player dialog.
    var playing by remember { mutableStateOf<AirChannel?>(null) }
    // Once markRefused has been called, card clicks skip the player and tune the TV input
    // directly.
    val providerSupport = remember { AirInAppSupport(context) }

    // One summary of the device's TV inputs (input, type, channel count, tuner).
    LaunchedEffect(granted) {
        // airSummarySent is a top-level flag, so the event is sent at most once per process even
        // if the page is left and re-entered; it is set before the work starts.
        if (granted && !airSummarySent) {
            airSummarySent = true
            // Each summary map is formatted as "input type xN", with " (no-tuner)" appended unless
            // the tuner value is true, e.g. "… x12 (no-tuner)"; entries are joined with " | ".
            val inputs = AirChannels.inputSummary(context)
            Analytics.track(
                "air_inputs",
                props = mapOf(
                    "shown" to channels.size,
                    "inputs" to inputs.joinToString(" | ") { s ->
                        "${s["input"]} ${s["type"]} x${s["n"]}" +
                            if (s["tuner"] == true) "" else " (no-tuner)"
                    },
                ),
            )
        }
    }

    // A FOCUS_FIRST request moves focus to the first card (or the permission button).
    LaunchedEffect(focusRequestId, granted, channels.size) {
        // Keyed on granted and channels.size as well, so the request runs again when the
        // permission button or first card appears. requestFocus throws when no node holds the
        // requester, for example when the list is empty; runCatching absorbs that, and the request
        // is still reported as handled.
        if (focusRequestId != FOCUS_FIRST) return@LaunchedEffect
        runCatching { firstCardFocus.requestFocus() }
        onFocusRequestHandled()
    }

    // The adaptive grid fits as many columns of at least 220dp as the width allows.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(220.dp),
        modifier = modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(start = 48.dp, end = 48.dp, bottom = 40.dp, top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header spans the full row so the intro text sits above the cards.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Checked in this order: missing permission, then an empty list, then the normal
                // intro.
                val intro = when {
                    !granted -> stringResource(R.string.air_need_permission)
                    channels.isEmpty() -> stringResource(R.string.air_empty)
                    else -> stringResource(R.string.air_intro)
                }
                // The favorite and scan hints are only appended when cards are actually shown.
                val extra = if (!granted || channels.isEmpty()) {
                    ""
                } else {
                    "\n${stringResource(R.string.air_favorite_hint)}\n${stringResource(R.string.air_scan_hint)}"
                }
                Text(
                    text = intro + extra,
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(end = 280.dp),
                )
                // While permission is missing, the grant button holds firstCardFocus, so a
                // FOCUS_FIRST request lands on it.
                if (!granted) {
                    OptionButton(
                        title = stringResource(R.string.air_allow),
                        subtitle = stringResource(R.string.air_intro),
                        accentColor = Brand.Blue,
                        onClick = {
                            askPermission.launch("android.permission.READ_TV_LISTINGS")
                        },
                        modifier = Modifier
                            .width(520.dp)
                            .focusRequester(firstCardFocus),
                    )
                }
            }
        }
        // Keying by channel id keeps each card's identity when a favorite toggle reorders the
        // list.
        itemsIndexed(ordered, key = { _, it -> it.id }) { index, ch ->
            AirCard(
                air = ch,
                channel = info[ch.id],
                favorite = ch.key in favKeys,
                onLongClick = {
                    favorites.toggle(ch)
                    favKeys = favorites.all()
                },
                // Offer the in-app player unless the viewer refused it; otherwise tune directly.
                onClick = {
                    if (providerSupport.refused) AirChannels.tune(context, ch)
                    else playing = ch
                },
                // Only the first card claims the requested-focus slot; focusing it
                // scrolls the header back into view.
                modifier = (if (index == 0) Modifier.focusRequester(firstCardFocus) else Modifier)
                    .onFocusChanged {
                        // Focusing the first card scrolls to item 0, the header, so the intro text
                        // comes back into view.
                        if (it.isFocused && index == 0) scope.launch { gridState.scrollToItem(0) }
                    },
            )
        }
    }

    // In-app player: refusing it tunes the channel on the TV input instead.
    playing?.let { ch ->
        AirPlayerDialog(
            ordered,
            ch,
            // Catalog name when mapped, else the name the TV input gave the channel.
            { c -> info[c.id]?.name ?: c.name.trim() },
            { playing = null },
            { refusedChannel ->
                providerSupport.markRefused()
                // markRefused runs before tuning so that later card clicks bypass the dialog.
                playing = null
                AirChannels.tune(context, refusedChannel)
            },
            { target ->
                playing = null
                // The target can differ from the opened channel; it is tuned on the TV input after
                // the dialog closes.
                AirChannels.tune(context, target)
            },
        )
    }

}

// Favorite star prefix.
private const val AIR_FAVORITE_STAR = "\u2605 "

/**
 * One tuned channel as a card: the channel number, with a star and amber colour when it is a
 * favorite, then the catalog name or the input's name, and the catalog logo when mapped. Click and
 * long-click are passed both to Surface and to the onTap modifier.
 */
@Composable
internal fun AirCard(
    air: AirChannel,
    channel: Channel?,
    favorite: Boolean,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(96.dp)
            .onTap(onLongClick, onClick),
        onLongClick = onLongClick,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Brand.SurfaceHigh,
            focusedContainerColor = Brand.SurfaceHigh,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = brandSurfaceBorder(),
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Channel number; favorites get the amber star prefix.
            Text(
                text = (if (favorite) AIR_FAVORITE_STAR else "") + air.number,
                color = if (favorite) Color(0xFFFFC107) else Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // The text column takes weight 1f so it fills the space left between the number and
            // the optional logo.
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Catalog name when mapped, else the name the TV input gave the channel.
                Text(
                    text = channel?.name ?: air.name.trim(),
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The input's own name is shown as a second line only when the catalog name has
                // replaced it as the title.
                if (channel != null) {
                    Text(
                        text = air.name.trim(),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                    )
                }
            }
            // A logo is drawn only for mapped channels whose logoUrl is non-null.
            if (channel?.logoUrl != null) {
                Box(Modifier.size(40.dp), contentAlignment = Alignment.TopStart) {
                    AsyncImage(
                        model = channel.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().clip(CircleShape),
                    )
                }
            }
        }
    }
}

// ── Virtual Air — internet signals by country ──────────

/**
 * Human label for a country code: flag + name. Uses the catalog country
 * (title in the active language) when present, else the platform's display name.
 */
fun countryLabel(code: String, catalog: Catalog, language: AppLanguage): String {
    // A catalog entry wins, titled in the active language tag or with its default title. Otherwise
    // a regional-indicator flag is built only when the code reduces to exactly two letters A–Z,
    // each mapped to 0x1F1E6 plus its offset from 'A'; other codes get an empty flag.
    catalog.countries.firstOrNull { it.code == code }?.let {
        return "${it.flag}  ${it.titles[language.tag] ?: it.title}"
    }
    // Regional-indicator flag built from a two-letter code.
    val flag = code.uppercase(Locale.ROOT)
        .filter { it in 'A'..'Z' }
        .takeIf { it.length == 2 }
        ?.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }
        ?.joinToString("") ?: ""
    // The platform's country name in the active language, falling back to the raw code when empty.
    // The two-space separator is what VirtualAirHeader strips off with substringAfter("  ") when
    // sorting.
    val name = Locale("", code).getDisplayCountry(Locale.forLanguageTag(language.tag))
    return "$flag  ${name.ifEmpty { code }}"
}

/**
 * Country picker plus the row of the catalog's air signals for the chosen country.
 */
@Composable
fun VirtualAirHeader(
    catalog: Catalog,
    country: String?,
    onCountryChange: (String) -> Unit,
    language: AppLanguage,
) {
    val context = LocalContext.current
    // Computed once per composition lifetime; it decides whether browser-based paths are offered.
    val tv = remember { isTv(context) }
    // The viewer's own country leads; the rest sort alphabetically by name.
    val countries = remember(catalog, language) {
        // The first key is false only for the viewer's country, and false sorts before true, so
        // that country leads. The rest sort by lowercased name with the flag removed.
        val home = ViewerRegion.country
        catalog.airCountries()
            .map { it to countryLabel(it, catalog, language) }
            .sortedWith(compareBy({ it.first != home }, { it.second.substringAfter("  ").lowercase(Locale.ROOT) }))
    }
    // Only signals whose country equals the selected code; the list recomputes when the selection
    // or catalog changes.
    val signals = remember(catalog, country) { catalog.airSignals.filter { it.country == country } }
    // Two independent dialog states, each cleared by its own dismiss callback.
    var inAppSignal by remember { mutableStateOf<AirSignal?>(null) }
    var officialSignal by remember { mutableStateOf<AirSignal?>(null) }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Text(
            text = stringResource(R.string.air_virtual_intro),
            color = Color.White.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = 48.dp),
        )
        ChipPicker(
            title = stringResource(R.string.air_zone),
            options = countries,
            selected = country,
            onSelect = onCountryChange,
        )
        // The row and its titled count are omitted entirely when the country has no signals.
        if (signals.isNotEmpty()) Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = "${stringResource(R.string.air_signals_row)} · ${signals.size}",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(horizontal = 48.dp),
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Items are keyed by signal id.
                items(count = signals.size, key = { signals[it].id }) { index ->
                    val s = signals[index]
                    // Any access value other than login, paid or provider, including an unknown
                    // one, is labelled free.
                    val tag = stringResource(
                        when (s.access) {
                            "login" -> R.string.air_signal_login
                            "paid" -> R.string.air_signal_paid
                            "provider" -> R.string.air_signal_provider
                            else -> R.string.air_signal_free
                        },
                    )
                    // The action is chosen in order: an installed app that opens, then (off TV
                    // only) the in-app browser for non-external signals, then the web if it opens,
                    // else the official-apps dialog. If openApp returns false, the later branches
                    // are tried, and on TV everything without an app ends in the dialog.
                    OptionButton(
                        title = s.name,
                        subtitle = tag,
                        accentColor = parseColor(s.color),
                        onClick = {
                            val provider = s.toProvider()
                            val installed = ProviderLauncher.installedPackage(context, provider)
                            val action = when {
                                // Installed app → launch it.
                                installed != null &&
                                    ProviderLauncher.openApp(context, installed) -> "app"
                                // Off TV, embeddable signals play in-app.
                                !tv && !s.external -> {
                                    inAppSignal = s
                                    "inapp"
                                }
                                !tv && ProviderLauncher.openWeb(context, s.url) -> "web"
                                // Otherwise the official-apps dialog.
                                else -> {
                                    officialSignal = s
                                    "dialog"
                                }
                            }
                            Analytics.track(
                                "air_signal_click",
                                props = mapOf("signal" to s.id, "country" to s.country, "action" to action),
                            )
                        },
                        modifier = Modifier.width(260.dp),
                    )
                }
            }
        }
    }

    // The in-app browser stays open until onClose clears the state.
    inAppSignal?.let { s ->
        AirSignalBrowser(signal = s, onClose = { inAppSignal = null })
    }
    officialSignal?.let { s ->
        OfficialAppsDialog(
            channel = Channel(
                id = "air-${s.id}",
                name = s.name,
                section = "air",
                country = s.country,
                language = "",
                logoUrl = "",
                officialSite = s.url,
                officialApps = listOf(s.toProvider()),
            ),
            onDismiss = { officialSignal = null },
        )
    }
}
