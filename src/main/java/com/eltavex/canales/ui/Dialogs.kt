/*
 * Shows the language, weather place and analytics consent dialogs, all drawn through the private
 * DialogCard. Each dialog remembers a FocusRequester, attaches it to the current choice or to the
 * accept button, and requests focus once from LaunchedEffect(Unit). A failed request is swallowed,
 * for example when no option matches current. Picking an option only calls back, so whether the
 * dialog closes is up to the caller.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.WeatherPlaceOption

/** A full-screen scrim with a centred card, as the update dialog draws it. */
@Composable
private fun DialogCard(title: String, onDismiss: () -> Unit, dismissable: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // When dismissable is false, both back presses and dismiss requests are ignored. Clicks
    // outside the card never dismiss.
    Dialog(
        onDismissRequest = { if (dismissable) onDismiss() },
        properties = DialogProperties(dismissOnBackPress = dismissable, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // The 85% black scrim covers the whole window, which usePlatformDefaultWidth = false
        // allows.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The title is drawn above the caller's content in the same spaced column.
                Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
                content()
            }
        }
    }
}

/** The three UI languages, the current one marked; picking one hands it to [onPick]. */
@Composable
fun LanguageDialog(current: AppLanguage, onPick: (AppLanguage) -> Unit, onDismiss: () -> Unit) {
    val focus = remember { FocusRequester() }
    // runCatching keeps the dialog from failing when requestFocus throws because no button holds
    // the requester.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    DialogCard(stringResource(R.string.nav_language), onDismiss) {
        // The options appear in the enum's declaration order, and each shows its tag in upper case
        // as the subtitle.
        AppLanguage.entries.forEach { language ->
            val selected = language == current
            // Only the current language gets the ✓ prefix, the orange accent and the focus
            // requester.
            OptionButton(
                title = (if (selected) "✓ " else "") + language.label,
                subtitle = language.tag.uppercase(),
                accentColor = if (selected) Brand.Orange else Brand.Blue,
                onClick = { onPick(language) },
                modifier = Modifier.fillMaxWidth().then(if (selected) Modifier.focusRequester(focus) else Modifier),
            )
        }
    }
}

/**
 * The weather place: automatic ("") or one of [options]; the [current] one is marked. Tells
 * whether weather alerts are given for the place shown now, when known.
 */
@Composable
fun WeatherPlaceDialog(
    options: List<WeatherPlaceOption>,
    current: String,
    alertsSupported: Boolean?,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The automatic entry is placed first and is compared with current like any other option.
    val all = listOf(WeatherPlaceOption("", "📍  " + stringResource(R.string.weather_auto_short))) + options
    DialogCard(stringResource(R.string.nav_weather), onDismiss) {
        // A null alertsSupported, meaning unknown, shows no alert line at all. Otherwise true and
        // false pick between the two messages.
        alertsSupported?.let {
            Text(
                stringResource(if (it) R.string.weather_alerts_on else R.string.weather_alerts_off),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
        }
        // The list is capped at 420 dp and scrolls, so a long list of places keeps the card within
        // the screen.
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An option is marked, accented and given the focus requester only when its area
            // equals current.
            all.forEach { option ->
                val selected = option.area == current
                OptionButton(
                    title = (if (selected) "✓ " else "") + option.label,
                    subtitle = "",
                    accentColor = if (selected) Brand.Orange else Brand.Blue,
                    onClick = { onPick(option.area) },
                    modifier = Modifier.fillMaxWidth().then(if (selected) Modifier.focusRequester(focus) else Modifier),
                )
            }
        }
    }
}

/** Asks once whether usage statistics may be sent; either answer goes to [onAnswer]. */
@Composable
fun AnalyticsNotice(onAnswer: (Boolean) -> Unit) {
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The dismiss callback is empty and dismissable is false, so back and outside clicks do
    // nothing. The notice goes away only when the caller stops showing it after onAnswer.
    DialogCard(stringResource(R.string.analytics_title), {}, dismissable = false) {
        Text(stringResource(R.string.analytics_body), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Accept holds the focus requester, so it takes the initial focus.
            Button(onClick = { onAnswer(true) }, modifier = Modifier.focusRequester(focus).onTap { onAnswer(true) }) {
                Text(stringResource(R.string.analytics_accept))
            }
            // Decline reports false through both onClick and onTap.
            OutlinedButton(onClick = { onAnswer(false) }, modifier = Modifier.onTap { onAnswer(false) }) {
                Text(stringResource(R.string.analytics_decline))
            }
        }
    }
}
