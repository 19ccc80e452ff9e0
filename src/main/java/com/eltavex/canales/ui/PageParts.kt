/*
 * Provides two helpers for the home pages. rememberFocusRequest turns a boolean request into a
 * single focus attempt followed by an acknowledgement. HomePage wraps page content in a padded
 * lazy column headed by a title.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** A requester that takes the focus when [request] is true, then reports it with [onHandled]. */
@Composable
internal fun rememberFocusRequest(request: Boolean, onHandled: () -> Unit): FocusRequester {
    // Remembered so that the focusRequester modifier attached by the caller and the effect below
    // use the same instance across recompositions.
    val requester = remember { FocusRequester() }
    // Keyed on request, so it runs again only when the flag changes; a request that stays true is
    // acted on once.
    LaunchedEffect(request) {
        if (request) {
            // requestFocus throws if the requester is not yet attached to a focusable node, and
            // runCatching swallows that. onHandled still runs afterwards, so the request is
            // consumed even when focus was not taken.
            runCatching { requester.requestFocus() }
            onHandled()
        }
    }
    return requester
}

/** A page of the home screen: a scrolling column headed by [title], clear of the weather card. */
@Composable
internal fun HomePage(title: String, content: LazyListScope.() -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // The header uses the lazy key "header", so content must not add an item with the same
        // key; lazy lists reject duplicate keys.
        item(key = "header") {
            // The end padding weatherReserve keeps the title out from under the weather badge
            // drawn over the page's top right.
            Text(
                title,
                modifier = Modifier.padding(start = 48.dp, end = weatherReserve),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
            )
        }
        content()
    }
}
