/*
 * Renders sports-event alerts for a TV Compose UI: a full-screen alert dialog, a reminder dialog
 * with the same layout, and a one-line banner that appears either briefly in a corner or inline.
 * The two dialogs get their alert or event from the caller. The banners instead poll
 * EventAlerts.pending() every 30 seconds through rememberEventAlert and hand the result to
 * EventAlertText. A process-wide key set, cornerShown, limits each corner banner to one showing
 * per process. The start-time wording comes from whenText and startsInText, which build it from
 * string resources as minutes or as hours and minutes.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.EventAlert
import com.eltavex.canales.data.EventAlerts
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.startMillis
import com.eltavex.canales.data.title
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay

/** "Título Evento" en el idioma del usuario, con su emoji. */
@Composable
private fun EventAlert.title(language: AppLanguage): String {
    // Looks up the translation by the language tag and falls back to the event's own title when
    // there is none.
    val translated = event.titles[language.tag]
    // Empty parts are dropped, so a missing icon leaves no leading space.
    return listOf(event.icon, translated ?: event.title)
        .filter { it.isNotEmpty() }.joinToString(" ")
}

@Composable
private fun EventAlert.whenText(): String {
    // The today case is checked first, so it wins over started. It shows a clock time built from
    // the pattern and locale tag held in string resources. If neither case applies, the text falls
    // back to a countdown in minutes.
    if (today) {
        val hhmm = SimpleDateFormat(
            stringResource(R.string.time_pattern),
            Locale(stringResource(R.string.locale_tag)),
        ).format(startMillis)
        return stringResource(R.string.event_alert_today, hhmm)
    }
    if (started) return stringResource(R.string.event_alert_started)
    return startsInText(minutes)
}

@Composable
private fun startsInText(minutes: Int): String {
    // For example, 45 gives the short form with 45, and 135 gives the hours form with 2 and 15.
    return if (minutes < 60) stringResource(R.string.event_alert_soon, minutes)
    else stringResource(R.string.event_alert_soon_hours, minutes / 60, minutes % 60)
}

/** "Starts in …" for an event that starts within the next 24 hours, or null. */
@Composable
fun startsInLabel(startMillis: Long): String? {
    // Long division truncates toward zero, so 90.5 minutes away gives 90 and 30 seconds away gives
    // 0. Only 1 to 1439 minutes produce a label, so past events and zero return null.
    val minutes = ((startMillis - System.currentTimeMillis()) / 60_000).toInt()
    return if (minutes in 1 until 24 * 60) startsInText(minutes) else null
}

/** Claves de los avisos de esquina ya mostrados en este proceso. */
private val cornerShown = mutableSetOf<String>()

/**
 * Aviso por eventos, a pantalla completa, con el foco en el primer botón.
 */
@Composable
fun EventAlertCard(
    alert: EventAlert,
    language: AppLanguage,
    onOpen: () -> Unit,
    onLater: () -> Unit,
    onTurnOff: () -> Unit,
) {
    // Keyed on event id and today, so recomposition does not log again, but the same event
    // switching to today logs a second time.
    LaunchedEffect(alert.event.id, alert.today) {
        Analytics.track(
            "event_alert",
            props = mapOf(
                "event" to alert.event.id,
                "phase" to alert.phase,
                "where" to "browse",
                "action" to "shown",
            ),
        )
    }
    // Dismissing the dialog counts as later. Turning off the platform default width lets the Box
    // cover the whole screen with the dimmed backdrop.
    Dialog(onDismissRequest = onLater, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val first = remember { FocusRequester() }
        // Gives initial D-pad focus to the Open button; runCatching swallows any exception
        // requestFocus throws, such as when the requester is not yet attached.
        LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.widthIn(max = 620.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(alert.title(language), style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
                Text(alert.whenText(), style = MaterialTheme.typography.titleMedium, color = Brand.Orange)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only this button carries the focus requester, so focus starts on Open rather
                    // than on the secondary actions.
                    BrandButton(onClick = onOpen, modifier = Modifier.focusRequester(first).onTap(action = onOpen)) {
                        Text(stringResource(R.string.event_alert_open))
                    }
                    BrandSecondaryButton(onClick = onLater, modifier = Modifier.onTap(action = onLater)) {
                        Text(stringResource(R.string.event_alert_later))
                    }
                    BrandSecondaryButton(onClick = onTurnOff, modifier = Modifier.onTap(action = onTurnOff)) {
                        Text(stringResource(R.string.event_alert_off))
                    }
                }
            }
        }
    }
}

/**
 * Recordatorio con la misma forma que [EventAlertCard].
 */
@Composable
fun EventReminderCard(
    event: SportEvent,
    nowMillis: Long,
    interrupted: Boolean,
    onOpen: () -> Unit,
    onStay: () -> Unit,
) {
    // Dismissing the dialog counts as stay, mirroring how EventAlertCard maps dismissal to later.
    Dialog(onDismissRequest = onStay, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val first = remember { FocusRequester() }
        LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.widthIn(max = 620.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    stringResource(R.string.event_remind_asked),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                )
                Text(event.title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
                // Rounds up, unlike startsInLabel. For example, 61 s away gives (61000 + 59999) /
                // 60000 = 2, and 1 ms away gives 1. Zero or a past start gives 0 or less and shows
                // the started text.
                val minutes = ((event.startMillis - nowMillis + 60_000 - 1) / 60_000).toInt()
                Text(
                    if (minutes > 0) startsInText(minutes) else stringResource(R.string.event_alert_started),
                    style = MaterialTheme.typography.titleMedium,
                    color = Brand.Orange,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    BrandButton(onClick = onOpen, modifier = Modifier.focusRequester(first).onTap(action = onOpen)) {
                        Text(stringResource(R.string.event_alert_open))
                    }
                    BrandSecondaryButton(onClick = onStay, modifier = Modifier.onTap(action = onStay)) {
                        // The second button's label switches on interrupted, but its callback is
                        // onStay either way.
                        Text(stringResource(if (interrupted) R.string.event_remind_stay else R.string.event_alert_later))
                    }
                }
            }
        }
    }
}

/** El aviso vigente, refrescado cada 30 segundos para que el texto no se quede obsoleto. */
@Composable
private fun rememberEventAlert(): EventAlert? {
    // The first value is read during the first composition. The loop below then replaces it every
    // 30 seconds until the composable leaves composition, which cancels the effect.
    val state = remember { mutableStateOf(EventAlerts.pending()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            state.value = EventAlerts.pending()
        }
    }
    return state.value
}

/**
 * Aviso discreto en una esquina, una sola vez por aviso en este proceso. Se va solo a los
 * 8 segundos y no pide foco.
 */
@Composable
fun EventAlertCorner(where: String, language: AppLanguage? = null, modifier: Modifier = Modifier) {
    val alert = rememberEventAlert() ?: return
    // Keyed on alert.key, so a new alert gets fresh state; it starts hidden when that key already
    // appears in cornerShown.
    var visible by remember(alert.key) { mutableStateOf(alert.key !in cornerShown) }
    LaunchedEffect(alert.key) {
        // Already-shown keys return early, so they are neither logged nor timed again.
        if (!visible) return@LaunchedEffect
        // The key is recorded before the 8-second wait, so leaving the screen early still counts
        // the alert as shown.
        cornerShown += alert.key
        Analytics.track(
            "event_alert",
            props = mapOf(
                "event" to alert.event.id,
                "phase" to if (alert.started) "started" else "soon",
                "where" to where,
                "action" to "shown",
            ),
        )
        // If alert.key changes during the wait, the effect restarts for the new key and this hide
        // step never runs for the old one.
        delay(8_000)
        visible = false
    }
    if (visible) EventAlertText(alert, language, modifier)
}

/**
 * Aviso en línea con el evento pendiente, si lo hay.
 */
@Composable
fun EventAlertLine(language: AppLanguage? = null, modifier: Modifier = Modifier) {
    // Unlike EventAlertCorner, this shows the pending alert whenever there is one, with no
    // once-per-process limit and no timeout.
    val alert = rememberEventAlert() ?: return
    EventAlertText(alert, language, modifier)
}

@Composable
private fun EventAlertText(alert: EventAlert, language: AppLanguage?, modifier: Modifier) {
    // A null language, or a tag with no translation, falls back to the untranslated title.
    val title = language?.let { alert.event.titles[it.tag] } ?: alert.event.title
    val head = listOf(alert.event.icon, title).filter { it.isNotEmpty() }.joinToString(" ")
    // Joins head, timing and the back string with middle dots; the single-line Text below cuts off
    // overflow with an ellipsis.
    val text = "$head · ${alert.whenText()} · ${stringResource(R.string.event_alert_back)}"
    Text(
        text = text,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodyMedium,
        color = Color.White,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(10.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
    )
}
