/*
 * Shows a classic film's details in a full-screen dialog with the buttons that start playback.
 * onPlay receives the start position in milliseconds: resumeMillis from Resume, 0 from Play. One
 * FocusRequester is attached to whichever button comes first, Resume when a position is saved and
 * Play otherwise, and focus is requested there when the dialog opens. Every button calls its
 * action from both onClick and the onTap modifier. Cancel and the dialog's own dismiss request
 * both go to onDismiss.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.description
import com.eltavex.canales.data.license
import com.eltavex.canales.data.title

/**
 * A classic film's details: title, year, description and licence; Play starts it from the
 * beginning and, when a position is saved ([resumeMillis] > 0), Resume from there.
 */
@Composable
fun ClassicDialog(classic: Classic, language: AppLanguage, resumeMillis: Long, onPlay: (Long) -> Unit, onDismiss: () -> Unit) {
    // Remembered without a key, so the same requester lives across recompositions. It must sit on
    // exactly one button, which the checks at 472 and 476 ensure.
    val first = remember { FocusRequester() }
    // Keyed on the film id, so focus is requested again when the dialog shows another film, not on
    // every recomposition.
    LaunchedEffect(classic.id) { first.requestFirstButtonFocus() }
    // Turning off the platform width lets the scrim Box fill the whole window; the card's own
    // width is capped at 720 dp below.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                val onSurface = MaterialTheme.colorScheme.onSurface
                // The year is added only when present: a year of 1927 gives "Title (1927)", and a
                // null year leaves the bare title.
                Text(classic.title(language) + (classic.year?.let { " ($it)" } ?: ""), style = MaterialTheme.typography.headlineSmall, color = onSurface)
                Text(classic.description(language), style = MaterialTheme.typography.bodyLarge, color = onSurface)
                // The licence line is drawn only when the licence text for this language is
                // non-empty.
                if (classic.license(language).isNotEmpty()) {
                    Text(classic.license(language), style = MaterialTheme.typography.labelMedium, color = onSurface.copy(alpha = 0.6f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only a strictly positive position counts as saved. A position of 0 or less
                    // shows Play alone.
                    if (resumeMillis > 0) {
                        Button(onClick = { onPlay(resumeMillis) }, modifier = Modifier.focusRequester(first).onTap { onPlay(resumeMillis) }) {
                            // The label shows the saved position through formatDuration: 3,725,000
                            // ms reads "1:02:05", and 65,000 ms reads "1:05".
                            Text(stringResource(R.string.classic_resume, formatDuration(resumeMillis)))
                        }
                    }
                    // Play takes the requester only when there is no Resume button, so the
                    // requester is never attached to two buttons.
                    val playFocus = if (resumeMillis > 0) Modifier else Modifier.focusRequester(first)
                    Button(onClick = { onPlay(0L) }, modifier = playFocus.onTap { onPlay(0L) }) {
                        // With Resume present, this button is labelled as playing from the start
                        // instead of a plain Play.
                        Text(stringResource(if (resumeMillis > 0) R.string.classic_from_start else R.string.classic_play))
                    }
                    // Cancel gets no focus requester, so it never takes the initial focus.
                    OutlinedButton(onClick = onDismiss, modifier = Modifier.onTap { onDismiss() }) {
                        Text(stringResource(R.string.btn_cancel))
                    }
                }
            }
        }
    }
}
