/*
 * Shows a full-screen modal update prompt for one release, and its body switches on the current
 * UpdateState: release notes and manual steps when available, a progress bar while downloading, a
 * permission request, an installing notice, or an error with a retry button. The caller owns the
 * state and the callbacks, and the dialog only renders and forwards taps to onUpdate,
 * onOpenSettings and onDismiss. Whether the release is required decides if back press closes the
 * dialog and if "later" buttons appear. Focus moves to the primary button each time the kind of
 * state changes, so a remote's D-pad can reach it.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.eltavex.canales.data.AppRelease

/**
 * Diálogo de actualización.
 *
 * - Mandatorio: sin botón de descartar y
 *   [DialogProperties.dismissOnBackPress] en false.
 * - Opcional: el dialog se cierra pulsando atrás.
 * - El progreso es determinado.
 */
@Composable
fun UpdateDialog(
    release: AppRelease,
    language: AppLanguage,
    state: UpdateState,
    onUpdate: () -> Unit,
    manual: Boolean = true,
    isTv: Boolean = false,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit
) {
    // A required release cannot be dismissed, and this one flag drives the back-press setting, the
    // onDismissRequest guard and every "later" button below.
    val dismissable = !release.isRequired
    // usePlatformDefaultWidth is off so the Box below can cover the whole screen as a dark scrim.
    // Clicks outside never dismiss, even for optional releases.
    Dialog(
        onDismissRequest = { if (dismissable) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = dismissable,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Foco directo en la acción principal al aparecer y en cada cambio
        // de estado, para que sea usable con mando/D-pad.
        val primaryFocus = remember { FocusRequester() }
        // The effect is keyed on the state's class, not the state itself. Progress updates inside
        // Downloading reuse the same class, so they do not pull focus again. Switching to another
        // kind of state, for example from Available to Downloading, re-runs the effect.
        LaunchedEffect(state::class) {
            // requestFocus throws when no composable holds the requester. That happens, for
            // example, in Installing for a required release, where no button is drawn. runCatching
            // keeps that case from crashing the dialog.
            runCatching { primaryFocus.requestFocus() }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center
        ) {
            // The card is capped at 640dp wide and fills smaller screens, with 16dp between each
            // child.
            Column(
                modifier = Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                val onSurface = MaterialTheme.colorScheme.onSurface
                Text(
                    stringResource(
                        if (release.isRequired) R.string.update_required_title else R.string.update_title
                    ),
                    style = MaterialTheme.typography.headlineSmall,
                    color = onSurface
                )
                // Rounds the byte count to the nearest MiB by adding half a MiB before the integer
                // division. For example, 5,500,000 bytes gives (5,500,000 + 524,288) / 1,048,576,
                // which truncates to 5. A size of zero or less adds no size part.
                val sizeSuffix = if (release.sizeBytes > 0) {
                    " · " + stringResource(
                        R.string.update_size_mb,
                        ((release.sizeBytes + (512 * 1024)) / (1024 * 1024)).toInt()
                    )
                } else ""
                // The format gets the version name, the optional size suffix and a fixed "0.6.6"
                // argument, in that order.
                Text(
                    stringResource(
                        R.string.update_version_line,
                        release.versionName,
                        sizeSuffix,
                        "0.6.6"
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    // onSurface con alpha conserva el peso visual de
                    // "metadato" en ambos temas.
                    color = onSurface.copy(alpha = 0.6f)
                )
                // Each branch draws its own buttons and attaches primaryFocus to the one it treats
                // as primary.
                when (state) {
                    UpdateState.Available -> {
                        // Each note line becomes its own bullet, and the block is skipped entirely
                        // when there are no lines.
                        val notes = release.noteLines(language)
                        if (notes.isNotEmpty()) {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                notes.forEach { line ->
                                    Text(
                                        "•  $line",
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = onSurface.copy(alpha = 0.85f)
                                    )
                                }
                            }
                        }
                        // Steps are chosen in order. A TV with a downloader code shows that code.
                        // A TV without one shows the download address. Any other device gets a
                        // fixed phone text.
                        if (manual) {
                            // Solo el aviso manual lleva pasos visibles. Los
                            // pasos del downloader se localizan con
                            // placeholder. Se resuelven aquí (composable),
                            // no dentro del modelo.
                            val steps = if (isTv && release.downloaderCode != null) {
                                stringResource(R.string.update_manual_tv, release.downloaderCode)
                            } else if (isTv) {
                                stringResource(
                                    R.string.update_manual_tv_url,
                                    (release.downloadUrl ?: release.apkUrl).removePrefix("https://")
                                )
                            } else {
                                stringResource(R.string.update_manual_phone)
                            }
                            Text(
                                steps,
                                style = MaterialTheme.typography.bodyLarge,
                                color = Color(0xFFFFD27A)
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            Button(
                                onClick = onUpdate,
                                modifier = Modifier.focusRequester(primaryFocus).onTap { onUpdate() }
                            ) {
                                // The label does not depend on the device when the update is not
                                // manual. Only manual prompts split between the TV downloader
                                // label and the generic download label.
                                Text(
                                    stringResource(
                                        when {
                                            // Automática.
                                            !manual -> R.string.update_now
                                            // Manual en TV: el downloader.
                                            isTv -> R.string.update_open_downloader
                                            else -> R.string.update_download
                                        }
                                    )
                                )
                            }
                            // A required release gets no "later" button here, so the update button
                            // is the only way forward.
                            if (dismissable) {
                                OutlinedButton(onClick = onDismiss, modifier = Modifier.onTap { onDismiss() }) {
                                    Text(stringResource(R.string.update_later))
                                }
                            }
                        }
                    }
                    is UpdateState.Downloading -> {
                        // The percentage is truncated, not clamped. A progress of 0.427 shows 42.
                        Text(
                            stringResource(
                                R.string.update_downloading,
                                (state.progress * 100).toInt()
                            ),
                            color = onSurface,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .background(onSurface.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                        ) {
                            // The fill width is the progress clamped to 0..1, so 0.427 fills 42.7%
                            // of the track and out-of-range values cannot overflow it.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(state.progress.coerceIn(0f, 1f))
                                    .height(8.dp)
                                    .background(Color(0xFF3D8BFF), RoundedCornerShape(4.dp))
                            )
                        }
                        // Cancel is shown for required releases too and calls onDismiss, even
                        // though back press stays disabled for them.
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier.focusRequester(primaryFocus).onTap { onDismiss() }
                        ) {
                            Text(stringResource(R.string.btn_cancel))
                        }
                    }
                    is UpdateState.NeedsPermission -> {
                        Text(
                            stringResource(
                                R.string.update_permission,
                                stringResource(R.string.app_name)
                            ),
                            color = onSurface.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // The extra warning appears only when settingsOpened equals false. A value
                        // of true hides it.
                        if (state.settingsOpened == false) {
                            Text(
                                stringResource(
                                    R.string.update_permission_missing,
                                    stringResource(R.string.app_name)
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color(0xFFFFC266)
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Opening settings is the focused primary action. Granting the
                            // permission happens outside this dialog, and the new state arrives
                            // through the state parameter.
                            Button(
                                onClick = onOpenSettings,
                                modifier = Modifier.focusRequester(primaryFocus).onTap { onOpenSettings() }
                            ) {
                                Text(stringResource(R.string.update_permission_open))
                            }
                            if (dismissable) {
                                OutlinedButton(onClick = onDismiss, modifier = Modifier.onTap { onDismiss() }) {
                                    Text(stringResource(R.string.update_later))
                                }
                            }
                        }
                    }
                    // The installing notice has no primary action. For a required release nothing
                    // here can take focus.
                    UpdateState.Installing -> {
                        Text(
                            stringResource(R.string.update_installing),
                            color = onSurface.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // Only optional updates get a way to close the dialog
                        // while installing.
                        if (dismissable) {
                            // This button calls onDismiss under the installing-retry label, and it
                            // only appears when the release can be dismissed.
                            OutlinedButton(
                                onClick = onDismiss,
                                modifier = Modifier.focusRequester(primaryFocus).onTap { onDismiss() }
                            ) {
                                Text(stringResource(R.string.update_installing_retry))
                            }
                        }
                    }
                    is UpdateState.Failed -> {
                        // The failure message is shown as given by the state, with no localisation
                        // applied here.
                        Text(
                            state.message,
                            color = Color(0xFFFF8A80),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Retry reuses onUpdate, so it starts the same path as the first
                            // update button.
                            Button(
                                onClick = onUpdate,
                                modifier = Modifier.focusRequester(primaryFocus).onTap { onUpdate() }
                            ) {
                                Text(stringResource(R.string.update_retry))
                            }
                            if (dismissable) {
                                OutlinedButton(onClick = onDismiss, modifier = Modifier.onTap { onDismiss() }) {
                                    Text(stringResource(R.string.update_later))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
