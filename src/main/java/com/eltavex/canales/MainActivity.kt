/*
 * Builds the whole TV app screen inside a single activity, holding every piece of UI state in
 * Compose and switching between the home screen, a live channel player, a classic-film player and
 * a cine-channel player. Startup fills the screen from locally cached catalog, events, promos and
 * weather, then replaces each with a remote fetch when that fetch returns non-null. Several
 * coroutine loops tied to the STARTED lifecycle refresh events and weather in the background. A
 * self-update flow fetches the latest release, shows a dialog and either installs it or hands the
 * download to a browser or a downloader app. Preference stores persist user choices, and Analytics
 * records most actions.
 */
package com.eltavex.canales

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.CaptionsPreference
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRepository
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.ClassicProgress
import com.eltavex.canales.data.EventFavoritesPreference
import com.eltavex.canales.data.EventsRepository
import com.eltavex.canales.data.FavoritesPreference
import com.eltavex.canales.data.InstallEvents
import com.eltavex.canales.data.LanguagePreference
import com.eltavex.canales.data.MarketPreference
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.NavPreference
import com.eltavex.canales.data.PromoRepository
import com.eltavex.canales.data.RowLabels
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.data.WatchCountryPreference
import com.eltavex.canales.data.WeatherPlacePreference
import com.eltavex.canales.data.WeatherRepository
import com.eltavex.canales.data.area
import com.eltavex.canales.data.areaLabel
import com.eltavex.canales.data.hasLocalNews
import com.eltavex.canales.data.isValid
import com.eltavex.canales.data.localized
import com.eltavex.canales.data.markets
import com.eltavex.canales.data.navCountryOf
import com.eltavex.canales.data.offlineChannelIds
import com.eltavex.canales.data.playOrder
import com.eltavex.canales.data.rowsFor
import com.eltavex.canales.data.serverUrl
import com.eltavex.canales.data.stateOfMarket
import com.eltavex.canales.data.weatherPlaceOptions
import com.eltavex.canales.ui.AnalyticsNotice
import com.eltavex.canales.ui.CineChannelPlayer
import com.eltavex.canales.ui.ClassicDialog
import com.eltavex.canales.ui.ClassicPlayerScreen
import com.eltavex.canales.ui.FOCUS_FIRST
import com.eltavex.canales.ui.HomeScreen
import com.eltavex.canales.ui.LanguageDialog
import com.eltavex.canales.ui.PlayerScreen
import com.eltavex.canales.ui.UpdateDialog
import com.eltavex.canales.ui.UpdateState
import com.eltavex.canales.ui.WeatherPlaceDialog
import com.eltavex.canales.ui.isTv
import com.eltavex.canales.ui.navEntries
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Besides composing the UI, the activity hooks four lifecycle points: language setup, resume
 * counting, analytics flushing and creation.
 */
class MainActivity : ComponentActivity() {

    // Bumped on every resume; keys the check for an update install waiting on permission.
    private var resumeCount by mutableIntStateOf(0)

    // Applies the chosen app language to this activity's configuration.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // A null override leaves the system configuration untouched. This call must happen before
        // the context's resources are first used, which is why it runs here and not in onCreate.
        LanguagePreference.overrideConfiguration(newBase)?.let { applyOverrideConfiguration(it) }
    }

    override fun onResume() {
        super.onResume()
        // Each increment restarts the LaunchedEffect keyed on resumeCount, which retries a pending
        // install once the user comes back from the install-permission settings.
        resumeCount++
    }

    override fun onStop() {
        super.onStop()
        // Stopping the activity pushes any queued analytics events out, so events aren't held
        // while the app sits in the background.
        Analytics.flush()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is read once per activity instance; picking a different one calls
        // recreate(), so onCreate runs again with the new value.
        val language = AppLanguage.current(this)
        // The second lambda picks the title format by the row's own language while the area name
        // always uses the app language. For example, lang "es" uses row_local_news_es, and any
        // other tag such as "pt" uses the generic row_local_news.
        val labels = RowLabels(
            getString(R.string.row_favorites),
            getString(R.string.row_news_spanish),
            getString(R.string.row_news_other),
            { area -> getString(R.string.row_local_news, areaLabel(area, language)) },
            { lang, area ->
                val format = when (lang) {
                    "es" -> R.string.row_local_news_es
                    "en" -> R.string.row_local_news_en
                    else -> R.string.row_local_news
                }
                getString(format, areaLabel(area, language))
            },
            language.tag,
        )
        val channelRepository = ChannelRepository(this)
        // The cached catalog and events feed let the first frame show content before any network
        // call finishes.
        val cached = channelRepository
            .loadLocal()
            .localized(language)
        val eventsRepository = EventsRepository(this)
        val cachedEvents = eventsRepository
            .loadLocal()
            .localized(language)
        val marketStore = MarketPreference(this)
        val captionsStore = CaptionsPreference(this)
        val favoritesStore = FavoritesPreference(this)
        val navStore = NavPreference(this)
        val watchCountryStore = WatchCountryPreference(this)
        val eventFavoritesStore = EventFavoritesPreference(this)
        val updateRepository = UpdateRepository(this)
        val promoRepository = PromoRepository(this)
        val weatherRepository = WeatherRepository(this)
        val weatherPlaceStore = WeatherPlacePreference(this)
        val isTvDevice = isTv(this)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // Starts as the localized cache and is replaced by a remote fetch at startup or on
                // refresh; everything keyed on catalog then recomputes.
                var catalog by remember { mutableStateOf(cached) }
                val marketOptions = remember(catalog) { markets(catalog) }
                // The "*" entry is dropped, so only concrete country codes are offered as watch
                // countries.
                val watchCountries = remember(catalog) {
                    catalog.countries.map { it.code }.filter { it != "*" }
                }
                var market by rememberSaveable {
                    // The initial market is resolved against the cached catalog, not a later
                    // remote one. rememberSaveable keeps the choice across configuration changes.
                    mutableStateOf(marketStore.get(markets(cached), stateOfMarket(cached)))
                }
                var favoriteMarkets by remember { mutableStateOf(marketStore.favorites()) }
                var captionsOn by remember { mutableStateOf(captionsStore.get()) }
                var favorites by remember { mutableStateOf(favoritesStore.get()) }
                // The news category wins when the catalog has it; otherwise the saved
                // section, falling back to Chile.
                var navKey by remember {
                    mutableStateOf<NavKey>(
                        NavKey.Category("noticias").takeIf { catalog.isValid(it) }
                            ?: navStore.get().takeIf { catalog.isValid(it) }
                            ?: NavKey.Country("CL")
                    )
                }
                var watchCountry by remember { mutableStateOf(watchCountryStore.get(watchCountries)) }
                var competitionFilter by remember { mutableStateOf<String?>(null) }
                var favoriteCompetitions by remember { mutableStateOf(eventFavoritesStore.competitions()) }
                var favoriteWatchCountries by remember { mutableStateOf(watchCountryStore.favorites()) }
                var hiddenIds by remember { mutableStateOf(emptySet<String>()) }
                // hiddenIds starts empty, so rows list every channel until this effect sets the
                // offline set. It reruns whenever the catalog or the selected section changes.
                LaunchedEffect(catalog, navKey) {
                    hiddenIds = offlineChannelIds(catalog)
                }
                // Rows are rebuilt only when one of the five keys changes, so ordinary
                // recompositions reuse the list.
                val rows = remember(catalog, navKey, market, favorites, hiddenIds) {
                    catalog.rowsFor(navKey, market, favorites, labels, hiddenIds)
                }
                var eventsFeed by remember { mutableStateOf(cachedEvents) }
                // Zero makes the first staleness check always pass, so the first visit to Events
                // or the first loop pass fetches.
                var eventsFetchedAt by remember { mutableStateOf(0L) }
                LaunchedEffect(navKey) {
                    // Entering Events fetches only if the last success was at least
                    // EVENTS_REFRESH_MILLIS ago. A null result leaves eventsFetchedAt unchanged,
                    // so the next check retries.
                    if (navKey == NavKey.Events &&
                        System.currentTimeMillis() - eventsFetchedAt >= EVENTS_REFRESH_MILLIS
                    ) {
                        eventsRepository.fetchRemote()?.let {
                            eventsFeed = it.localized(language)
                            eventsFetchedAt = System.currentTimeMillis()
                        }
                    }
                }
                val lifecycle = LocalLifecycleOwner.current.lifecycle
                LaunchedEffect(lifecycle) {
                    // repeatOnLifecycle cancels the loop when the activity stops and starts it
                    // again on the next start. The timestamp check skips a fetch that the Events
                    // effect or refresh already made. For example, a fetch 2 minutes earlier means
                    // this pass skips and waits the full 5 minutes.
                    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        while (true) {
                            if (System.currentTimeMillis() - eventsFetchedAt >= EVENTS_REFRESH_MILLIS) {
                                eventsRepository.fetchRemote()?.let {
                                    eventsFeed = it.localized(language)
                                    eventsFetchedAt = System.currentTimeMillis()
                                }
                            }
                            delay(EVENTS_REFRESH_MILLIS)
                        }
                    }
                }
                LaunchedEffect(Unit) {
                    // Runs once per composition. A null result keeps the cached catalog.
                    channelRepository.fetchRemote()?.let { catalog = it.localized(language) }
                }
                var promos by remember { mutableStateOf(promoRepository.loadLocal()) }
                LaunchedEffect(Unit) {
                    promoRepository.fetchRemote()?.let { promos = it }
                }
                var weatherPlace by remember { mutableStateOf(weatherPlaceStore.get()) }
                var weather by remember { mutableStateOf(weatherRepository.loadLocal()) }
                var showWeatherPicker by remember { mutableStateOf(false) }
                // Keyed on weatherPlace, so choosing a new place cancels the loop and fetches for
                // the new place at once. A null result keeps the previous weather.
                LaunchedEffect(lifecycle, weatherPlace) {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        while (true) {
                            weatherRepository.fetch(weatherPlace)?.let { weather = it }
                            delay(WEATHER_REFRESH_MILLIS)
                        }
                    }
                }
                val scope = rememberCoroutineScope()
                var release by remember { mutableStateOf<AppRelease?>(null) }
                var showUpdate by remember { mutableStateOf(false) }
                // The update state is kept as a State holder so showInstallResult can read and
                // write it from outside this composable's local variables.
                val updateStateHolder = remember { mutableStateOf<UpdateState>(UpdateState.Available) }
                var updateState by updateStateHolder
                var updateJob by remember { mutableStateOf<Job?>(null) }
                var updateFile by remember { mutableStateOf<File?>(null) }

                fun offerUpdate(candidate: AppRelease?) {
                    // A null release or one that isn't newer is ignored.
                    val offered = candidate?.takeIf { it.isNewer } ?: return
                    // State is reset only when the version code differs, so a repeated check for
                    // the same release keeps its current progress or error.
                    if (release?.versionCode != offered.versionCode) {
                        release = offered
                        updateState = UpdateState.Available
                        updateFile = null
                    }
                    // The prompt is tracked only when the dialog goes from hidden to shown, not on
                    // every check.
                    if (!showUpdate) {
                        showUpdate = true
                        Analytics.track(
                            "update_prompt",
                            props = mapOf("to" to offered.versionName, "required" to offered.isRequired),
                        )
                    }
                }

                fun installUpdate(file: File) {
                    // Without install permission the state becomes NeedsPermission and nothing
                    // launches. The resume effect below retries with the same file once permission
                    // is granted.
                    if (!updateRepository.canInstall()) {
                        updateState = UpdateState.NeedsPermission()
                        return
                    }
                    updateState = UpdateState.Installing
                    scope.launch {
                        // Any exception from install becomes Failed, with an empty message when
                        // the exception has none.
                        runCatching { updateRepository.install(file, this@MainActivity) }
                            .onFailure { updateState = UpdateState.Failed(it.message.orEmpty()) }
                    }
                }

                fun startUpdate() {
                    val target = release ?: return
                    Analytics.track("update_click", props = mapOf("to" to target.versionName))
                    updateJob?.cancel()
                    updateState = UpdateState.Downloading(0f)
                    updateJob = scope.launch {
                        runCatching { updateRepository.download(target) { updateState = UpdateState.Downloading(it) } }
                            .onSuccess { file ->
                                updateFile = file
                                installUpdate(file)
                            }
                            .onFailure { if (it !is CancellationException) updateState = UpdateState.Failed(it.message.orEmpty()) }
                    }
                }

                // TVs hand the APK to the Downloader app; other devices open the link in a browser.
                fun manualUpdate(target: AppRelease) {
                    Analytics.track(
                        "update_click",
                        props = mapOf(
                            "to" to target.versionName,
                            "mode" to if (isTvDevice) "downloader" else "browser",
                        ),
                    )
                    if (!isTvDevice) {
                        // On non-TV devices downloadUrl is preferred and apkUrl is the fallback. A
                        // failure to start the activity is swallowed, and nothing else is tried.
                        runCatching {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target.downloadUrl ?: target.apkUrl)))
                        }
                        return
                    }
                    // The APK link is first sent directly to the downloader package. If that
                    // package can't handle it, the code falls through to launching the app itself.
                    val viaDownloader = Intent(Intent.ACTION_VIEW, Uri.parse(target.apkUrl))
                        .setPackage(DOWNLOADER_PACKAGE)
                    if (runCatching { startActivity(viaDownloader) }.isSuccess) return
                    // The leanback launch intent is tried before the regular launcher intent,
                    // since TV apps may only declare the former.
                    val launch = packageManager.getLeanbackLaunchIntentForPackage(DOWNLOADER_PACKAGE)
                        ?: packageManager.getLaunchIntentForPackage(DOWNLOADER_PACKAGE)
                    if (launch != null && runCatching { startActivity(launch) }.isSuccess) return
                    // When neither the link nor a launch works, a toast explains that the app is
                    // missing and a market details link for the package is opened, if anything
                    // handles it.
                    Toast.makeText(this@MainActivity, R.string.update_downloader_missing, Toast.LENGTH_LONG).show()
                    runCatching {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$DOWNLOADER_PACKAGE")))
                    }
                }

                fun closeUpdate() {
                    // Cancelling any running job stops its progress updates. A Failed state is
                    // kept, so reopening the dialog still shows the error; any other state resets
                    // to Available.
                    updateJob?.cancel()
                    showUpdate = false
                    if (updateState !is UpdateState.Failed) {
                        updateState = UpdateState.Available
                    }
                }

                LaunchedEffect(Unit) {
                    // One release check per composition; refresh() repeats it later.
                    offerUpdate(updateRepository.fetchLatest())
                }
                LaunchedEffect(resumeCount) {
                    val file = updateFile
                    // Install is retried only when permission was the blocker, a downloaded file
                    // exists and the permission is now granted.
                    if (updateState is UpdateState.NeedsPermission && file != null && updateRepository.canInstall()) {
                        installUpdate(file)
                    }
                }
                val installResultState = InstallEvents.results.collectAsState()
                val installResult by installResultState
                LaunchedEffect(installResult) {
                    // The initial null result is ignored; a cancellation or failure shows in the
                    // dialog and the result is cleared.
                    showInstallResult(installResultState, updateStateHolder)
                }
                var refreshing by remember { mutableStateOf(false) }
                var showLanguagePicker by remember { mutableStateOf(false) }
                var showAnalyticsNotice by remember { mutableStateOf(!Analytics.noticeShown) }

                // The fetches run one after another in one coroutine; each null result leaves its
                // current data in place. refreshing is cleared only after the update check.
                fun refresh() {
                    refreshing = true
                    scope.launch {
                        channelRepository.fetchRemote()?.let { catalog = it.localized(language) }
                        eventsRepository.fetchRemote()?.let {
                            eventsFeed = it.localized(language)
                            eventsFetchedAt = System.currentTimeMillis()
                        }
                        promoRepository.fetchRemote()?.let { promos = it }
                        offerUpdate(updateRepository.fetchLatest())
                        refreshing = false
                    }
                }

                fun toggleFavorite(channel: Channel) {
                    val wasFavorite = channel.id in favorites
                    // The whole updated set is written back to the store after each toggle.
                    favorites = if (!wasFavorite) favorites + channel.id else favorites - channel.id
                    favoritesStore.set(favorites)
                    Analytics.track(if (!wasFavorite) "favorite_add" else "favorite_remove", channel.id)
                }

                LaunchedEffect(Unit) {
                    // Sent once per composition with the values present at that moment, which may
                    // still come from the cached catalog.
                    Analytics.track(
                        "app_open",
                        props = mapOf(
                            "language" to language.tag,
                            "market" to market,
                            "favorites" to favorites.size,
                            "favorite_competitions" to favoriteCompetitions.size,
                            "favorite_countries" to favoriteWatchCountries.size,
                            "country" to watchCountry,
                            "captions" to captionsOn,
                            "channels" to catalog.channels.size,
                            "nav" to navKey.id,
                        ),
                    )
                }
                // The playing channel survives configuration changes. playerNavKey is only
                // remembered, so after a recreation it starts again from navKey.
                var playingId by rememberSaveable { mutableStateOf<String?>(null) }
                var playerNavKey by remember { mutableStateOf(navKey) }
                // FOCUS_FIRST asks the home screen to focus its first item; null means no focus
                // request is pending.
                var focusId by remember { mutableStateOf<String?>(FOCUS_FIRST) }
                var eventFocusId by remember { mutableStateOf<String?>(null) }
                val progress = remember { ClassicProgress(this@MainActivity) }
                var classicPositions by remember { mutableStateOf(progress.all()) }
                var classicDetailId by rememberSaveable { mutableStateOf<String?>(null) }
                var playingClassicId by rememberSaveable { mutableStateOf<String?>(null) }
                var classicStartMs by rememberSaveable { mutableLongStateOf(0L) }
                // Players are found by id in the current catalog, so an id the catalog no longer
                // contains shows no player.
                val playingClassic = playingClassicId?.let { id -> catalog.classics.firstOrNull { it.id == id } }
                var cineIndex by rememberSaveable { mutableStateOf<Int?>(null) }
                // An index outside the current cine list counts as no cine player, which protects
                // against a catalog shrinking while an index is saved.
                val cinePosition = cineIndex?.takeIf { it in catalog.cineChannels.indices }
                val playing = playingId?.let { id -> catalog.channels.firstOrNull { it.id == id } }
                // The player keeps the section it was opened from when that section still
                // lists the channel; otherwise it falls back to the channel's country.
                val (playerKey, playerRows) = remember(catalog, playerNavKey, playing, market, favorites, hiddenIds) {
                    if (playing == null) {
                        playerNavKey to emptyList<ChannelRow>()
                    } else {
                        catalog.rowsFor(playerNavKey, market, favorites, labels, hiddenIds)
                            .takeIf { found -> found.any { row -> row.channels.any { it.id == playing.id } } }
                            ?.let { playerNavKey to it }
                            ?: run {
                                // In the fallback, the channel's own area is used as the market
                                // when it has one. Otherwise the saved market is used.
                                val countryKey: NavKey = NavKey.Country(catalog.navCountryOf(playing))
                                countryKey to catalog.rowsFor(
                                    countryKey,
                                    playing.area ?: market,
                                    favorites,
                                    labels,
                                    hiddenIds,
                                )
                            }
                    }
                }
                // Keyed on favorites.isEmpty() rather than the set itself, so the entries
                // recompute only when Favorites should appear or disappear.
                val navOptions = remember(catalog, favorites.isEmpty(), language) {
                    navEntries(catalog, this@MainActivity).filter { entry ->
                        val key = entry.key
                        key is NavKey.Country || key is NavKey.Category ||
                            (key == NavKey.Favorites && favorites.isNotEmpty())
                    }
                }
                val channelOrder = remember(playerRows) { playerRows.playOrder() }
                // A playing channel that isn't in the play order gives null, so the home screen is
                // shown instead of the player.
                val playingIndex = channelOrder.indexOfFirst { it.id == playingId }.takeIf { it >= 0 }

                // Priority is cine player, then classic player, then home when no live channel
                // resolves, and otherwise the live player.
                if (cinePosition != null) {
                    CineChannelPlayer(
                        catalog.cineChannels,
                        cinePosition,
                        { cineIndex = it },
                        remember(catalog) { catalog.classics.associateBy { it.id } },
                        language,
                        {
                            // Focus goes back to the tile of the channel that was on screen; the
                            // "cine:" prefix matches how those tiles are identified in focusId.
                            focusId = "cine:" + catalog.cineChannels[cinePosition].id
                            cineIndex = null
                        },
                    )
                } else if (playingClassic != null) {
                    ClassicPlayerScreen(
                        playingClassic,
                        classicStartMs,
                        language,
                        {
                            // Positions are reloaded after playback so the home screen shows the
                            // newly saved resume point.
                            classicPositions = progress.all()
                            focusId = playingClassic.id
                            playingClassicId = null
                        },
                    )
                } else if (playingIndex == null) {
                    val weatherLabel = when {
                        // An empty weather endpoint hides the label. A set place shows the country
                        // title when the code matches a country, otherwise the area label; an
                        // empty place shows the automatic label.
                        serverUrl("https://weather.example/functions/v1/weather").isEmpty() -> null
                        weatherPlace.isNotEmpty() ->
                            catalog.countries.firstOrNull { it.code == weatherPlace }?.title
                                ?: areaLabel(weatherPlace, language)
                        else -> getString(R.string.weather_auto_short)
                    }
                    HomeScreen(
                        catalog,
                        eventsFeed,
                        navKey,
                        { key ->
                            if (key != navKey) {
                                navKey = key
                                // Search is never persisted, so the app never reopens into it.
                                // Focus is reset even when the same section is chosen again.
                                if (key != NavKey.Search) navStore.set(key)
                                Analytics.track("nav_select", props = mapOf("nav" to key.id))
                            }
                            focusId = FOCUS_FIRST
                        },
                        rows,
                        if (catalog.hasLocalNews(navKey)) marketOptions else emptyList(),
                        market,
                        {
                            market = it
                            marketStore.set(it)
                            Analytics.track("market_change", props = mapOf("market" to it))
                        },
                        favoriteMarkets,
                        { area ->
                            val wasFavorite = area in favoriteMarkets
                            // The store returns the updated set, which replaces the state.
                            favoriteMarkets = marketStore.toggleFavorite(area)
                            val label = areaLabel(area, language)
                            Toast.makeText(
                                this@MainActivity,
                                getString(
                                    if (!wasFavorite) R.string.state_favorite_added else R.string.state_favorite_removed,
                                    label,
                                ),
                                Toast.LENGTH_SHORT,
                            ).show()
                            Analytics.track(
                                if (!wasFavorite) "market_favorite_add" else "market_favorite_remove",
                                props = mapOf("market" to area),
                            )
                        },
                        watchCountry,
                        {
                            watchCountry = it
                            watchCountryStore.set(it)
                            Analytics.track("watch_country_change", props = mapOf("country" to it))
                        },
                        competitionFilter,
                        {
                            competitionFilter = it
                            Analytics.track(
                                "competition_filter",
                                props = mapOf("competition" to it, "country" to watchCountry),
                            )
                        },
                        favoriteCompetitions,
                        { id ->
                            val wasFavorite = id in favoriteCompetitions
                            favoriteCompetitions = eventFavoritesStore.toggleCompetition(id)
                            // Favouriting a competition clears the active filter; removing one
                            // leaves the filter as it is.
                            if (!wasFavorite) competitionFilter = null
                            val name = eventsFeed.competitions.firstOrNull { it.id == id }?.name ?: id
                            Toast.makeText(
                                this@MainActivity,
                                getString(
                                    if (!wasFavorite) R.string.competition_favorite_added
                                    else R.string.competition_favorite_removed,
                                    name,
                                ),
                                Toast.LENGTH_SHORT,
                            ).show()
                            Analytics.track(
                                if (!wasFavorite) "competition_favorite_add" else "competition_favorite_remove",
                                props = mapOf("competition" to id, "country" to watchCountry),
                            )
                        },
                        favoriteWatchCountries,
                        { code ->
                            val wasFavorite = code in favoriteWatchCountries
                            favoriteWatchCountries = watchCountryStore.toggleFavorite(code)
                            // The country's title is used when the catalog lists the code;
                            // otherwise the raw code is shown.
                            val title = catalog.countries.firstOrNull { it.code == code }?.title ?: code
                            Toast.makeText(
                                this@MainActivity,
                                getString(
                                    if (!wasFavorite) R.string.watch_country_favorite_added
                                    else R.string.state_favorite_removed,
                                    title,
                                ),
                                Toast.LENGTH_SHORT,
                            ).show()
                            Analytics.track(
                                if (!wasFavorite) "watch_country_favorite_add" else "watch_country_favorite_remove",
                                props = mapOf("country" to code),
                            )
                        },
                        ::refresh,
                        refreshing,
                        release?.versionName,
                        {
                            showUpdate = true
                            Analytics.track(
                                "update_prompt",
                                props = mapOf("to" to release?.versionName, "from" to "menu"),
                            )
                        },
                        language.label,
                        { showLanguagePicker = true },
                        promos,
                        language,
                        focusId,
                        { focusId = null },
                        { channel ->
                            playerNavKey = navKey
                            eventFocusId = channel.id
                            playingId = channel.id
                        },
                        { channel, eventId ->
                            playerNavKey = NavKey.Country(catalog.navCountryOf(channel))
                            eventFocusId = eventId
                            playingId = channel.id
                        },
                        favorites,
                        ::toggleFavorite,
                        { classic ->
                            classicDetailId = classic.id
                            Analytics.track("classic_open", props = mapOf("id" to classic.id))
                        },
                        classicPositions,
                        { cineIndex = it },
                        weather,
                        weatherLabel,
                        { showWeatherPicker = true },
                    )
                } else {
                    BackHandler {
                        // In the Events section focus returns to the event or channel saved at
                        // launch; elsewhere it returns to the playing channel.
                        focusId = if (navKey == NavKey.Events) eventFocusId else playingId
                        playingId = null
                    }
                    PlayerScreen(
                        playerRows,
                        channelOrder,
                        playingIndex,
                        { index -> playingId = channelOrder[index].id },
                        captionsOn,
                        { enabled ->
                            captionsOn = enabled
                            captionsStore.set(enabled)
                            Analytics.track("captions_toggle", playingId, props = mapOf("enabled" to enabled))
                        },
                        favorites,
                        ::toggleFavorite,
                        playerKey,
                        navOptions,
                        { key -> catalog.rowsFor(key, market, favorites, labels, hiddenIds) },
                        { key, channel ->
                            playerNavKey = key
                            playingId = channel.id
                        },
                    )
                }

                // The detail dialog is hidden while a classic plays, but its id is kept.
                val classicDetail = classicDetailId?.let { id -> catalog.classics.firstOrNull { it.id == id } }
                if (classicDetail != null && playingClassic == null) {
                    ClassicDialog(
                        classicDetail,
                        language,
                        classicPositions[classicDetail.id] ?: 0L,
                        { position ->
                            classicDetailId = null
                            // The start position comes from the dialog, which may be the saved
                            // position or some other value the dialog passes back.
                            classicStartMs = position
                            playingClassicId = classicDetail.id
                        },
                        { classicDetailId = null },
                    )
                }

                val offered = release
                // The update dialog waits until the analytics notice is answered and never appears
                // over the live channel player.
                if (showUpdate && offered != null && !showAnalyticsNotice && playingIndex == null) {
                    UpdateDialog(
                        offered,
                        language,
                        updateState,
                        { manualUpdate(offered) },
                        isTv = isTvDevice,
                        onOpenSettings = {
                            val opened = updateRepository.openInstallPermission()
                            updateState = UpdateState.NeedsPermission(opened)
                            Analytics.track("update_permission_open", props = mapOf("opened" to opened))
                        },
                        onDismiss = ::closeUpdate,
                    )
                }

                if (showLanguagePicker) {
                    LanguageDialog(
                        language,
                        { chosen ->
                            showLanguagePicker = false
                            Analytics.track(
                                "language_change",
                                props = mapOf("from" to language.tag, "to" to chosen.tag),
                            )
                            // The choice is saved before recreating, so attachBaseContext picks it
                            // up. Choosing the current language only closes the dialog.
                            LanguagePreference.set(this@MainActivity, chosen)
                            if (chosen != language) recreate()
                        },
                        { showLanguagePicker = false },
                    )
                }

                if (showWeatherPicker) {
                    // Options are computed only while the picker is open and are cached per
                    // catalog and language.
                    val placeOptions = remember(catalog, language) { weatherPlaceOptions(catalog, language) }
                    WeatherPlaceDialog(
                        placeOptions,
                        weatherPlace,
                        weather?.alertsSupported,
                        { area ->
                            showWeatherPicker = false
                            // Choosing the current place again does nothing. An empty area,
                            // meaning automatic, is reported to analytics as "auto".
                            if (area != weatherPlace) {
                                weatherPlace = area
                                weatherPlaceStore.set(area)
                                Analytics.track(
                                    "weather_place_change",
                                    props = mapOf("area" to area.ifEmpty { "auto" }),
                                )
                            }
                        },
                        { showWeatherPicker = false },
                    )
                }

                if (showAnalyticsNotice) {
                    AnalyticsNotice { consent ->
                        Analytics.setConsent(consent)
                        showAnalyticsNotice = false
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * 5 × 60,000 ms = 300,000 ms, so events are considered stale after five minutes.
         */
        const val EVENTS_REFRESH_MILLIS = 5 * 60_000L

        /**
         * 20 × 60,000 ms = 1,200,000 ms between weather fetches while the activity is started.
         */
        const val WEATHER_REFRESH_MILLIS = 20 * 60_000L

        /**
         * The package that manualUpdate targets with the APK link, launches and links to when it's
         * missing.
         */
        const val DOWNLOADER_PACKAGE = "com.esaba.downloader"
    }
}
