package com.eltavex.canales.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.title

/** A classic film's card: poster, title and year. Takes the focus when [focusRequested]. */
@Composable
fun ClassicCard(
    classic: Classic,
    language: AppLanguage,
    focusRequested: Boolean,
    onFocusRequestHandled: () -> Unit,
    onOpen: () -> Unit,
) {
    ArtworkCard(classic.posterUrl, classic.title(language), classic.year, 200.dp, 120.dp, rememberFocusRequest(focusRequested, onFocusRequestHandled), onOpen)
}

/** A duration as "m:ss", or "h:mm:ss" from one hour. */
fun formatDuration(millis: Long): String {
    val total = millis.coerceAtLeast(0) / 1000
    val (h, m, s) = Triple(total / 3600, total % 3600 / 60, total % 60)
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
