/*
 * Renders lists of special sports events for a TV interface: a full page with a header, a country
 * picker, one horizontal card row per section and a closing disclaimer, plus a compact home-screen
 * row. Both pass each event to EventCard, work out the live state from a caller-supplied
 * nowMillis, and send clicks back through callbacks. Initial focus goes to the first card only
 * when the caller asks for it, and the caller's handled callback clears that request. The page
 * also clears the request itself when it has no cards to focus.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.eltavex.canales.R
import com.eltavex.canales.data.Country
import com.eltavex.canales.data.SpecialSection
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.isLive

/**
 * The watchCountry code is matched against countries by code. A focusRequestId equal to
 * FOCUS_FIRST asks for focus on the first card of the first section.
 */
@Composable
fun SpecialsPage(
    sections: List<SpecialSection>,
    countries: List<Country>,
    watchCountry: String,
    onWatchCountryChange: (String) -> Unit,
    nowMillis: Long,
    optionNames: (SportEvent) -> List<String>,
    onOpen: (SportEvent, String) -> Unit,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    /** Section id whose cards hide the date. */
    noDateSection: String = "today",
) {
    // If several countries share the code, the first match wins. If none matches, the raw code
    // string is shown unchanged in the subtitle and the empty message.
    val countryLabel = countries.firstOrNull { it.code == watchCountry }
        ?.let { "${it.flag} ${it.title}" }
        ?: watchCountry

    // No card can take the focus request, so mark it handled.
    if (sections.isEmpty() && focusRequestId == FOCUS_FIRST) {
        // The effect is keyed on Unit, so it runs once while this branch stays in composition, not
        // on every recomposition.
        LaunchedEffect(Unit) {
            onFocusRequestHandled()
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        // The fixed key keeps the header's item identity stable as sections are added or removed.
        item(key = "header") {
            Column(modifier = Modifier.padding(horizontal = 48.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = title ?: "⭐  ${stringResource(R.string.nav_specials)}",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.width(18.dp))
                    WatchCountryPicker(
                        countries = countries,
                        current = watchCountry,
                        onChange = onWatchCountryChange,
                    )
                }
                // An explicit subtitle replaces the formatted default, which embeds countryLabel.
                Text(
                    text = subtitle
                        ?: stringResource(R.string.specials_subtitle, countryLabel),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodyMedium,
                    // Keep text clear of the weather widget.
                    modifier = Modifier.padding(top = 4.dp, end = weatherReserve),
                )
            }
        }

        // The empty message appears between the header and the disclaimer, which are both still
        // shown.
        if (sections.isEmpty()) {
            item(key = "empty") {
                Text(
                    text = stringResource(R.string.events_empty, countryLabel),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 48.dp),
                )
            }
        }

        // Section ids become LazyColumn item keys, so they must be unique across sections. Event
        // ids must be unique within a section, since they key the row.
        sections.forEachIndexed { sectionIndex, section ->
            item(key = "section-${section.id}") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = section.title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(horizontal = 48.dp),
                    )
                    LazyRow(
                        // Return focus to the last focused card when re-entering the row.
                        modifier = Modifier.focusRestorer(),
                        contentPadding = PaddingValues(horizontal = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Example: for sectionIndex 1 and index 0, requestFocus is false. Only the
                        // card at section 0 and index 0 can get true, and only while the request
                        // is FOCUS_FIRST. Cards here are never marked finished. Clicks also pass
                        // the section id, so the caller knows which row opened the event.
                        itemsIndexed(section.events, key = { _, it -> it.id }) { index, event ->
                            EventCard(
                                event = event,
                                live = event.isLive(nowMillis),
                                finished = false,
                                optionNames = optionNames(event),
                                // Only the first card of the first section takes the initial focus.
                                requestFocus = focusRequestId == FOCUS_FIRST &&
                                    sectionIndex == 0 && index == 0,
                                onFocusHandled = onFocusRequestHandled,
                                onClick = { onOpen(event, section.id) },
                                showDate = section.id != noDateSection,
                            )
                        }
                    }
                }
            }
        }

        // The disclaimer is always the last item, whether or not there are sections.
        item(key = "disclaimer") {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 48.dp),
            ) {
                Icon(
                    Icons.Rounded.Info,
                    contentDescription = null,
                    tint = Color.White.copy(alpha = 0.4f),
                    modifier = Modifier.size(16.dp),
                )
                // The two leading spaces are the only gap between the icon and the text.
                Text(
                    text = "  " + stringResource(R.string.events_disclaimer),
                    color = Color.White.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * A smaller variant for the home screen with one row and no sections. It takes a plain focus flag
 * instead of a request id, and its onOpen gets no section id.
 */
@Composable
fun SpecialsTodayRow(
    events: List<SportEvent>,
    nowMillis: Long,
    optionNames: (SportEvent) -> List<String>,
    onOpen: (SportEvent) -> Unit,
    /** Called when a card is shown. */
    onShown: (String, String, String?, Boolean?) -> Unit,
    requestFocus: Boolean = false,
    onFocusRequestHandled: () -> Unit = {},
) {
    // When the list is empty, nothing is drawn, including the title, and no callback runs.
    if (events.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = "⭐  ${stringResource(R.string.specials_home_row)}",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = 48.dp),
        )
        LazyRow(
            // Return focus to the last focused card when re-entering the row.
            modifier = Modifier.focusRestorer(),
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            itemsIndexed(events, key = { _, it -> it.id }) { index, event ->
                LaunchedEffect(event.id) {
                    // The id is reported with an "event:" prefix and the kind "event". Both
                    // trailing arguments are null here.
                    onShown("event:${event.id}", "event", null, null)
                }
                // showDate is not passed, so EventCard's default applies. Unlike the page, this
                // row has no section that hides dates.
                EventCard(
                    event = event,
                    live = event.isLive(nowMillis),
                    finished = false,
                    optionNames = optionNames(event),
                    // Keep the explicit focus request only on first card.
                    requestFocus = requestFocus && index == 0,
                    onFocusHandled = onFocusRequestHandled,
                    onClick = { onOpen(event) },
                )
            }
        }
    }
}
