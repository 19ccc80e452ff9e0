package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.competitionsForFilter
import com.eltavex.canales.data.isLive
import com.eltavex.canales.data.isVisible
import com.eltavex.canales.data.startMillis
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The sports agenda for the watch country: country and competition pickers (a long press stars
 * one), then the live events and each day's upcoming ones, with where to watch them.
 */
@Composable
fun EventsPage(
    catalog: Catalog,
    feed: EventsFeed,
    watchCountry: String,
    onWatchCountry: (String) -> Unit,
    competitionFilter: String?,
    onCompetitionFilter: (String?) -> Unit,
    favoriteCompetitions: List<String>,
    onToggleFavoriteCompetition: (String) -> Unit,
    favoriteWatchCountries: List<String>,
    onToggleFavoriteWatchCountry: (String) -> Unit,
    now: Long,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onOpenEvent: (SportEvent) -> Unit,
) {
    val nowState = remember { mutableLongStateOf(now) }
    LaunchedEffect(now) { nowState.longValue = now }
    val openEvent = remember { mutableStateOf<SportEvent?>(null) }
    LaunchedEffect(openEvent.value) {
        openEvent.value?.let {
            openEvent.value = null
            onOpenEvent(it)
        }
    }
    val countryEvents = feed.events.filter { it.isVisible(now) && !it.watch[watchCountry].isNullOrEmpty() }
    val shown = countryEvents.filter { competitionFilter == null || it.competitionId == competitionFilter }
        .sortedBy { it.startMillis }
    val liveLabel = stringResource(R.string.live_now_row)
    val dayFormat = remember { SimpleDateFormat("EEEE d MMMM", Locale.getDefault()) }
    // Live events first, then one group per day; every group is non-empty.
    val groups = shown.groupBy { if (it.isLive(now)) liveLabel else dayFormat.format(it.startMillis) }
        .toList().sortedBy { (label, _) -> label != liveLabel }.toMap()
    val providersById = remember(feed) { feed.providers.associateBy { it.id } }
    val channelsById = remember(catalog) { catalog.channels.associateBy { it.id } }
    val countries = catalog.countries.filter { it.code != "*" }
        .sortedBy { it.code !in favoriteWatchCountries }
        .map { it.code to (if (it.code in favoriteWatchCountries) "★ " else "") + "${it.flag}  ${it.title}" }
    val competitions = competitionsForFilter(
        feed.competitions, countryEvents.mapNotNull { it.competitionId }.toSet(), favoriteCompetitions, watchCountry,
    ).map { it.id to (if (it.id in favoriteCompetitions) "★ " else "") + "${it.icon} ${it.short}".trim() }

    HomePage("🏆  " + stringResource(R.string.nav_events)) {
        item(key = "countries") {
            ChipPicker(stringResource(R.string.events_country), countries, watchCountry, onWatchCountry, onToggleFavoriteWatchCountry)
        }
        item(key = "competitions") {
            ChipPicker(
                stringResource(R.string.events_competition),
                listOf("" to stringResource(R.string.events_all)) + competitions,
                competitionFilter ?: "",
                { onCompetitionFilter(it.ifEmpty { null }) },
                { if (it.isNotEmpty()) onToggleFavoriteCompetition(it) },
            )
        }
        if (groups.isEmpty()) {
            item(key = "empty") {
                val label = catalog.countries.firstOrNull { it.code == watchCountry }?.title ?: watchCountry
                Text(stringResource(R.string.events_empty, label), modifier = Modifier.padding(horizontal = 48.dp), color = Color.White.copy(alpha = 0.6f))
            }
        }
        groups.forEach { (label, events) ->
            item(key = "group:$label") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(label, modifier = Modifier.padding(horizontal = 48.dp), style = MaterialTheme.typography.titleLarge, color = Color.White)
                    LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        items(events.size, key = { events[it].id }) {
                            EventListItem(
                                events, watchCountry, focusRequestId, groups, onFocusRequestHandled, nowState,
                                providersById, channelsById, openEvent,
                            )(this, it)
                        }
                    }
                }
            }
        }
        item(key = "disclaimer") {
            Text(stringResource(R.string.events_disclaimer), modifier = Modifier.padding(horizontal = 48.dp), color = Color.White.copy(alpha = 0.4f), style = MaterialTheme.typography.labelSmall)
        }
    }
}
