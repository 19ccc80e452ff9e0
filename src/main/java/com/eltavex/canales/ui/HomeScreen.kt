/*
 * Builds the side-nav entries from the catalog and lays out the home screen: the side nav on the
 * left, the page for the current nav key filling the rest, and the weather badge over that page's
 * top right corner. HomeScreen builds lookup maps of providers and channels by id, a clock that
 * ticks every minute, and three shared callbacks (openEvent, openPromo, onShown), then hands them
 * to whichever page is selected. Opening an event either plays a catalog channel through
 * onEventChannel or stores the event in providerEvent. While providerEvent is set, a dialog
 * listing that event's providers is drawn after the layout. HomeScreen owns three pieces of state:
 * touchOpen, now and providerEvent.
 */
package com.eltavex.canales.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.WeatherReport
import com.eltavex.canales.data.countryHighlights
import com.eltavex.canales.data.title
import com.eltavex.canales.data.watchNames
import kotlinx.coroutines.delay

/**
 * The side-nav entries: search, favourites, events, classics (when the catalog has some),
 * trending, then the catalog's categories and its countries (the international "*" last).
 */
fun navEntries(catalog: Catalog, context: Context): List<NavEntry> =
    listOfNotNull(
        NavEntry(NavKey.Search, "🔍", context.getString(R.string.nav_search)),
        NavEntry(NavKey.Favorites, "⭐", context.getString(R.string.row_favorites)),
        NavEntry(NavKey.Events, "🏆", context.getString(R.string.nav_events)),
        NavEntry(NavKey.Classics, "🎬", context.getString(R.string.nav_classics)).takeIf { catalog.classics.isNotEmpty() },
        NavEntry(NavKey.Trending, "🔥", context.getString(R.string.nav_trending)),
    ) +
        catalog.categories.mapIndexed { i, c ->
            NavEntry(NavKey.Category(c.id), c.icon, c.title, context.getString(R.string.nav_categories).takeIf { i == 0 })
        } +
        catalog.countries.sortedBy { it.code == "*" }.mapIndexed { i, c ->
            NavEntry(NavKey.Country(c.code), c.flag, c.title, context.getString(R.string.nav_countries).takeIf { i == 0 })
        }

/**
 * The home screen: the side nav and, beside it, the page of the selected [navKey], with the
 * weather card at the top right.
 */
@Composable
fun HomeScreen(
    catalog: Catalog,
    eventsFeed: EventsFeed,
    navKey: NavKey,
    onNavSelect: (NavKey) -> Unit,
    rows: List<ChannelRow>,
    markets: List<String>,
    market: String?,
    onMarketSelected: (String) -> Unit,
    favoriteMarkets: List<String>,
    onToggleFavoriteMarket: (String) -> Unit,
    watchCountry: String,
    onWatchCountry: (String) -> Unit,
    competitionFilter: String?,
    onCompetitionFilter: (String?) -> Unit,
    favoriteCompetitions: List<String>,
    onToggleFavoriteCompetition: (String) -> Unit,
    favoriteWatchCountries: List<String>,
    onToggleFavoriteWatchCountry: (String) -> Unit,
    onRefresh: () -> Unit,
    refreshing: Boolean,
    updateVersion: String?,
    onUpdate: () -> Unit,
    languageLabel: String,
    onLanguage: () -> Unit,
    promos: List<Promo>,
    language: AppLanguage,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onChannelClick: (Channel) -> Unit,
    onEventChannel: (Channel, String) -> Unit,
    favorites: List<String>,
    onToggleFavorite: (Channel) -> Unit,
    onOpenClassic: (Classic) -> Unit,
    classicPositions: Map<String, Long>,
    onOpenCine: (Int) -> Unit,
    weather: WeatherReport?,
    weatherLabel: String?,
    onWeather: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered with no key, so isTv is checked once for the life of this composable; touch mode
    // is simply its negation.
    val touch = remember { !isTv(context) }
    // Whether the side nav is expanded in touch mode; this composable owns it and SideNav changes
    // it through the setter lambda passed beside it.
    var touchOpen by remember { mutableStateOf(false) }
    // Keyed on language as well as catalog because the labels come from context.getString, so a
    // language change has to rebuild them. navEntries puts the international "*" country last
    // because sortedBy on a Boolean orders false before true and is stable: [*, ES, MX] becomes
    // [ES, MX, *], and the countries section label lands on ES.
    val entries = remember(catalog, language) { navEntries(catalog, context) }
    // A single requester for the side nav, kept across recompositions and handed to SideNav.
    val navRequester = remember { FocusRequester() }
    // The clock of the live badges and agendas, moved on every minute.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, so the loop starts once and is cancelled when HomeScreen leaves the
    // composition; delay is cancellable, so the endless loop stops with it. Ticks come every 60 s
    // from the first composition, not on clock minute boundaries.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000)
            now = System.currentTimeMillis()
        }
    }
    // associateBy keeps the last element for a repeated id, so a duplicate provider id silently
    // replaces the earlier one.
    val providersById = remember(eventsFeed) { eventsFeed.providers.associateBy { it.id } }
    val channelsById = remember(catalog) { catalog.channels.associateBy { it.id } }
    // Keyed on channelsById, so the name map is rebuilt only when the catalog changes.
    val channelNames = remember(channelsById) { channelsById.mapValues { (_, c) -> c.name } }
    // The lambda is remembered so children get the same instance until the watch country or either
    // map changes, rather than a fresh lambda on every recomposition.
    val watchNames: (SportEvent) -> List<String> = remember(watchCountry, providersById, channelNames) {
        { it.watchNames(watchCountry, providersById, channelNames) }
    }
    // A non-null value opens the providers dialog at the end of this composable. openEvent plays
    // the first watch entry whose channel id exists in channelsById; entries naming channels
    // missing from the catalog are skipped.
    var providerEvent by remember { mutableStateOf<SportEvent?>(null) }
    // An event plays its catalog channel when the watch country lists one; otherwise its
    // providers are offered.
    val openEvent: (SportEvent) -> Unit = { event ->
        val channel = event.watch[watchCountry].orEmpty().firstNotNullOfOrNull { it.channel?.let(channelsById::get) }
        if (channel != null) onEventChannel(channel, event.id) else providerEvent = event
    }
    // A promo without a link opens nothing, but it is still tracked as opened.
    val openPromo: (Promo) -> Unit = { promo ->
        promo.link?.let { ProviderLauncher.openWeb(context, it) }
        Analytics.track("promo_open", props = mapOf("promo" to promo.id))
    }
    // Forwards every impression a page reports; provider and sponsored may be null and are passed
    // through as they are.
    val onShown: (String, String, String?, Boolean?) -> Unit = { key, capability, provider, sponsored ->
        Analytics.track("impression", props = mapOf("key" to key, "capability" to capability, "provider" to provider, "sponsored" to sponsored))
    }

    Row(Modifier.fillMaxSize().background(Brand.Bg)) {
        SideNav(
            entries, navKey, onNavSelect, touch, touchOpen, { touchOpen = it }, navRequester, onRefresh, refreshing,
            updateVersion, onUpdate, languageLabel, onLanguage, weatherLabel, onWeather,
        )
        // weight(1f) gives the page all the width the side nav leaves.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            // Country, category and favourites pages share one rows page. Its title comes from the
            // matching nav entry ("icon  label") and falls back to empty if no entry matches.
            when (navKey) {
                is NavKey.Country, is NavKey.Category, NavKey.Favorites -> ChannelRowsPage(
                    title = entries.firstOrNull { it.key == navKey }?.let { "${it.icon}  ${it.label}" }.orEmpty(),
                    rows = rows,
                    markets = markets,
                    selectedMarket = market,
                    onMarketSelected = onMarketSelected,
                    favoriteMarkets = favoriteMarkets,
                    onToggleFavoriteMarket = onToggleFavoriteMarket,
                    focusRequestId = focusRequestId,
                    onFocusRequestHandled = onFocusRequestHandled,
                    onChannelClick = onChannelClick,
                    favorites = favorites,
                    onToggleFavorite = onToggleFavorite,
                    emptyMessage = stringResource(R.string.rows_empty),
                    topRow = {
                        val country = catalog.countries.firstOrNull { it.code == watchCountry }
                        val highlights = remember(eventsFeed, promos, watchCountry, now) {
                            // Because now is a key, the highlights are rebuilt every minute as
                            // well as when the feed, promos or watch country change. A promo with
                            // a null or empty country list counts for every country.
                            countryHighlights(
                                watchCountry, country?.title.orEmpty(), eventsFeed.events,
                                promos.filter { it.countries.isNullOrEmpty() || watchCountry in it.countries }, now,
                            )
                        }
                        HighlightsRow(
                            stringResource(R.string.highlights_title), highlights, providersById, watchNames, language,
                            openEvent, openPromo, onShown,
                        )
                    },
                )
                // Receives the shared minute clock so its live badges move with the rest of the
                // screen.
                NavKey.Events -> EventsPage(
                    catalog, eventsFeed, watchCountry, onWatchCountry, competitionFilter, onCompetitionFilter,
                    favoriteCompetitions, onToggleFavoriteCompetition, favoriteWatchCountries, onToggleFavoriteWatchCountry,
                    now, focusRequestId, onFocusRequestHandled, openEvent,
                )
                NavKey.Classics -> ClassicsPage(catalog, language, focusRequestId, onFocusRequestHandled, onOpenClassic, onOpenCine)
                // Gets the same maps, clock and callbacks as the highlights row, so results open
                // events and promos the same way.
                NavKey.Search -> SearchRoute(
                    catalog, eventsFeed, promos, watchCountry, now, language, favorites, providersById, watchNames,
                    focusRequestId, onFocusRequestHandled, openEvent, onChannelClick, openPromo, onShown, onNavSelect,
                )
                NavKey.Trending -> TrendingPage(focusRequestId, onFocusRequestHandled)
            }
            // Drawn after the page inside the Box, so the badge sits on top of it at the top end.
            weather?.let { WeatherBadge(it, weatherLabel, onWeather, Modifier.align(Alignment.TopEnd)) }
        }
    }

    // Only providers listed for the current watch country and known in providersById are offered;
    // an event with none still opens the dialog, with an empty list and an empty official site.
    providerEvent?.let { event ->
        val providers = event.watch[watchCountry].orEmpty().mapNotNull { it.provider?.let(providersById::get) }
        // A Channel is built just to reuse the dialog. Its id is "event-" plus the event id, and
        // its site is the first provider's URL. Dismissing clears providerEvent, which removes the
        // dialog.
        OfficialAppsDialog(
            channel = Channel(
                id = "event-${event.id}", name = event.title, section = "events", country = watchCountry,
                language = "", officialSite = providers.firstOrNull()?.url.orEmpty(), officialApps = providers,
            ),
            onDismiss = { providerEvent = null },
        )
    }
}
