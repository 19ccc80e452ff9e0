/*
 * Holds the search query and feeds the search page from three sources. Local results come from
 * search() over the catalog, events and promos. Remote titles come from TitlesFeed after a short
 * pause in typing, and the live-now list comes from liveNow. Choosing a title stores it in open,
 * which shows a TitleDialog until it is dismissed.
 */
package com.eltavex.canales.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.MIN_SEARCH_LENGTH
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.Provider
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.TitleItem
import com.eltavex.canales.data.TitlesFeed
import com.eltavex.canales.data.liveNow
import com.eltavex.canales.data.search
import java.net.URLEncoder
import kotlinx.coroutines.delay

/** The search page fed by the catalog, the events, the promos and the title search. */
@Composable
fun SearchRoute(
    catalog: Catalog,
    feed: EventsFeed,
    promos: List<Promo>,
    watchCountry: String,
    now: Long,
    language: AppLanguage,
    favorites: List<String>,
    providersById: Map<String, Provider>,
    watchNames: (SportEvent) -> List<String>,
    focusRequestId: String?,
    onFocusRequestHandled: () -> Unit,
    onOpenEvent: (SportEvent) -> Unit,
    onChannelClick: (Channel) -> Unit,
    onOpenPromo: (Promo) -> Unit,
    onShown: (String, String, String?, Boolean?) -> Unit,
    onNavSelect: (NavKey) -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the query when the screen is recreated; titles and open use plain
    // remember and start empty again, but the effect below re-fetches titles for the restored
    // query.
    var query by rememberSaveable { mutableStateOf("") }
    var titles by remember { mutableStateOf(emptyList<TitleItem>()) }
    var open by remember { mutableStateOf<TitleItem?>(null) }
    // Recomputed whenever any input changes, including the minute clock now, so time-based results
    // stay current.
    val results = remember(query, catalog, feed, promos, watchCountry, now, language) {
        search(query, catalog, feed, promos, watchCountry, now, language)
    }
    // The same country rule as the home highlights: a promo with a null or empty country list is
    // featured everywhere.
    val countryPromos = remember(promos, watchCountry) { promos.filter { it.countries.isNullOrEmpty() || watchCountry in it.countries } }
    // A new query cancels the run still in its delay, so only a query left unchanged for 300 ms
    // reaches TitlesFeed.search.
    LaunchedEffect(query) {
        // Cleared first, so titles from the previous query never sit beside the new query's
        // results.
        titles = emptyList()
        // Length is measured after trimming, so " ab " counts as 2 characters. The untrimmed query
        // is what gets sent.
        if (query.trim().length >= MIN_SEARCH_LENGTH) {
            // Waits for the typing to pause before asking the title search.
            delay(300)
            titles = TitlesFeed.search(query)
        }
    }
    SearchPage(
        query = query,
        onQueryChange = { query = it },
        results = results,
        titles = titles,
        onOpenTitle = { open = it },
        liveNow = remember(feed, watchCountry, now) { liveNow(feed, watchCountry, now) },
        featured = countryPromos,
        providersById = providersById,
        watchNames = watchNames,
        language = language,
        favorites = favorites,
        focusRequestId = focusRequestId,
        onFocusRequestHandled = onFocusRequestHandled,
        onOpenEvent = onOpenEvent,
        onChannelClick = onChannelClick,
        onOpenPromo = onOpenPromo,
        onShown = onShown,
        onSearchYouTube = { q ->
            runCatching {
                // URLEncoder applies form encoding, so "la liga" becomes "la+liga" in the query
                // string. runCatching ignores the failure when no app can open the link.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + URLEncoder.encode(q, "UTF-8"))))
            }
        },
        onOpenSection = { onNavSelect(it.key) },
    )
    // Shown while a title is selected; dismissing sets open back to null, which removes the
    // dialog.
    open?.let { TitleDialog(it) { open = null } }
}
