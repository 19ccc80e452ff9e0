/*
 * Shows a loading-aware page of trending rows, then a dialog for whichever poster is picked.
 * TrendingPage loads the rows once through produceState, where null means still loading, and keeps
 * the picked title in the `open` state; clicking a poster sets it, and TitleDialog is composed
 * only while it is non-null, clearing it on dismiss. TitleDialog lists the title's options, moves
 * focus to the first one, and on a click opens the option's link and records an analytics event
 * with the title id and service.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.TitleItem
import com.eltavex.canales.data.TitlesFeed
import com.eltavex.canales.data.TrendingRow

/** The trending page: one row of ranked posters per streaming service; a poster opens its title. */
@Composable
fun TrendingPage(focusRequestId: String?, onFocusRequestHandled: () -> Unit) {
    // The state starts at null and is replaced once the load returns; a null result from
    // trending() becomes an empty list, so only the initial value ever means loading.
    val rows by produceState<List<TrendingRow>?>(null) { value = TitlesFeed.trending() ?: emptyList() }
    // Holds the title whose dialog is showing; null shows no dialog.
    var open by remember { mutableStateOf<TitleItem?>(null) }
    // Copied to a local because a delegated property cannot be smart-cast, and the null and empty
    // checks below need one stable value.
    val current = rows
    HomePage("🔥  " + stringResource(R.string.nav_trending)) {
        // Shown only after loading has finished with no rows, so nothing appears while current is
        // still null.
        if (current != null && current.isEmpty()) item(key = "empty", content = TitlesScreenLines.empty)
        // orEmpty renders no rows during loading; the row key uses the service, so two rows with
        // the same service would give duplicate lazy keys, which Compose rejects.
        current.orEmpty().forEachIndexed { rowIndex, row ->
            item(key = "row:" + row.service) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(row.name, modifier = Modifier.padding(horizontal = 48.dp), style = MaterialTheme.typography.titleLarge, color = Color.White)
                    LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The click callback ignores its last two arguments and only records the
                        // item, which composes the dialog below on the next pass.
                        val content = TrendingItemContent(row.items, focusRequestId, rowIndex, onFocusRequestHandled, { item, _, _ -> open = item }, row)
                        // Items are addressed by index, with keys taken from each item's id, so
                        // ids within one row must differ.
                        items(row.items.size, key = TrendingItemKey({ _, it -> it.id }, row.items), contentType = TrendingItemContentType(row.items)) {
                            with(content) { Content(it) }
                        }
                    }
                }
            }
        }
        // The source credit follows the rows only when at least one row exists, so it never sits
        // under the empty message.
        if (!current.isNullOrEmpty()) item(key = "source", content = TitlesScreenLines.source)
    }
    // Dismissing clears the state, which removes the dialog from composition.
    open?.let { TitleDialog(it) { open = null } }
}

/** A title's streaming options; each opens its link. */
@Composable
fun TitleDialog(item: TitleItem, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Attached to the first option button below; remember keeps the same requester across
    // recompositions.
    val firstOption = remember { FocusRequester() }
    // Keyed on the id, so focus is moved again when a different title is shown in the same dialog.
    LaunchedEffect(item.id) { focusFirstOption(firstOption) }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.width(560.dp).background(Brand.Surface, RoundedCornerShape(16.dp)).padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A year appends " (year)", for example "Nosferatu (1922)"; with no year the title
            // stands alone.
            Text(item.title + (item.year?.let { " ($it)" } ?: ""), style = MaterialTheme.typography.headlineSmall, color = Color.White)
            // Only index 0 gets the focus requester, and a missing color is passed to parseColor
            // as an empty string.
            item.options.forEachIndexed { index, option ->
                OptionButton(
                    title = option.name,
                    subtitle = option.type,
                    accentColor = parseColor(option.color ?: ""),
                    onClick = {
                        ProviderLauncher.openWeb(context, option.link)
                        Analytics.track("title_option", props = mapOf("title" to item.id, "service" to option.service))
                    },
                    modifier = Modifier.width(500.dp).then(if (index == 0) Modifier.focusRequester(firstOption) else Modifier),
                )
            }
        }
    }
}
