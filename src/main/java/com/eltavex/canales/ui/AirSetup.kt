/*
 * Shows a full-screen dialog that offers the TV listings permission and, once it is granted, reads
 * the tuned channels and silently tunes the first one inside the app to see whether it plays. The
 * permission result fills the channels state, which switches the dialog between the offer,
 * empty-list and check layouts. In the check layout, the probe's callbacks and a timeout all
 * report to report(). report() changes the shared checkState only while it is still Testing, so
 * the first conclusion wins and is logged once. Every exit calls onDone with true or false.
 */
package com.eltavex.canales.ui

import android.content.Context
import android.media.tv.TvContract
import android.media.tv.TvView
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.AirChannel
import com.eltavex.canales.data.AirChannels
import com.eltavex.canales.data.Analytics
import kotlinx.coroutines.delay

/** Plazo para que la prueba dé imagen antes de dar el resultado por desconocido. */
private const val PROBE_MILLIS = 10_000L

/**
 * Ofrece el permiso de listados de TV y, si se concede, comprueba que un
 * canal sintonizado se ve dentro de la app antes de cerrar.
 */
@Composable
fun AirSetupDialog(onDone: (Boolean) -> Unit) {
    val context = LocalContext.current
    // null mientras no se ha concedido el permiso.
    val channels = remember { mutableStateOf<List<AirChannel>?>(null) }
    // Starts at Testing, and only report() changes it. The check layout reads it to pick the
    // status text and to decide whether the probe stays mounted.
    val checkState = remember { mutableStateOf(AirCheck.Testing) }

    // Any answer marks the offer as answered and is tracked. A grant loads the tuned channels with
    // refresh, which moves the dialog out of the offer layout. A denial closes it with false.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        AirOffer.answered(context)
        Analytics.track(
            "air_permission",
            props = mapOf("granted" to granted, "from" to "offer"),
        )
        if (granted) channels.value = AirChannels.tuned(context, refresh = true) else onDone(false)
    }

    val list = channels.value
    // Dismissing the dialog counts as an answered offer and ends with false, the same as choosing
    // later.
    Dialog(
        onDismissRequest = { AirOffer.answered(context); onDone(false) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        val first = remember { FocusRequester() }
        val state = checkState.value
        // Keyed on list == null and on state, so focus moves again to whichever button holds first
        // in the current layout after the grant and after each result. runCatching stops a failed
        // request from throwing.
        LaunchedEffect(list == null, state) {
            runCatching { first.requestFocus() }
        }

        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 680.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                if (list == null) {
                    Text(stringResource(R.string.air_offer_title),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.headlineSmall)
                    Text(stringResource(R.string.air_offer_body),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodyLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        val ask = { launcher.launch("android.permission.READ_TV_LISTINGS") }
                        val later = {
                            AirOffer.answered(context)
                            Analytics.track("air_offer", props = mapOf("answer" to "later"))
                            onDone(false)
                        }
                        BrandButton(
                            onClick = ask,
                            modifier = Modifier.focusRequester(first).onTap { ask() },
                        ) {
                            Text(stringResource(R.string.air_offer_yes))
                        }
                        BrandSecondaryButton(
                            onClick = later,
                            modifier = Modifier.onTap { later() },
                        ) {
                            Text(stringResource(R.string.air_offer_no))
                        }
                    }
                } else if (list.isEmpty()) {
                    // An empty list ends the check at once as Unknown. This branch has no timeout
                    // or probe, so nothing else can report.
                    LaunchedEffect(Unit) { report(context, list, checkState, AirCheck.Unknown) }
                    Text(stringResource(R.string.nav_air),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.headlineSmall)
                    Text(stringResource(R.string.air_empty),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodyLarge)
                    BrandButton(
                        onClick = { onDone(true) },
                        modifier = Modifier.focusRequester(first).onTap { onDone(true) },
                    ) {
                        Text(stringResource(R.string.air_empty_action))
                    }
                } else {
                    Text(stringResource(R.string.air_check_found, list.size),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.headlineSmall)

                    // La prueba solo se monta mientras se comprueba o si ya dio imagen.
                    if (state == AirCheck.Testing || state == AirCheck.InApp) {
                        // This branch runs only for a non-empty list, so first() cannot throw, and
                        // only that one channel is probed.
                        val probe = list.first()
                        // When the state becomes External or Unknown, the probe leaves composition
                        // and its TvView is reset in onDispose. With InApp, it stays mounted and
                        // keeps showing the picture.
                        AirProbe(
                            channel = probe,
                            onVideo = { report(context, list, checkState, AirCheck.InApp) },
                            onRefused = { report(context, list, checkState, AirCheck.External) },
                        )
                    }

                    // Pasado el plazo sin respuesta, el resultado queda como desconocido.
                    LaunchedEffect(Unit) {
                        // Starts once when this layout first composes. After 10,000 ms it reports
                        // Unknown, which does nothing if video or a refusal was already reported.
                        delay(PROBE_MILLIS)
                        report(context, list, checkState, AirCheck.Unknown)
                    }

                    // Changes with each state change: while Testing it shows the testing text, and
                    // after a result it shows the matching outcome.
                    Text(
                        when (state) {
                            AirCheck.Testing -> stringResource(R.string.air_check_testing)
                            AirCheck.InApp -> stringResource(R.string.air_check_ok)
                            AirCheck.External -> stringResource(R.string.air_check_external)
                            AirCheck.Unknown -> stringResource(R.string.air_check_unknown)
                        },
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        BrandButton(
                            onClick = { onDone(true) },
                            modifier = Modifier.focusRequester(first).onTap { onDone(true) },
                        ) {
                            Text(stringResource(R.string.air_check_accept))
                        }
                        // Redo closes the dialog with false, just like declining.
                        BrandSecondaryButton(
                            onClick = { onDone(false) },
                            modifier = Modifier.onTap { onDone(false) },
                        ) {
                            Text(stringResource(R.string.air_check_redo))
                        }
                    }
                }
            }
        }
    }
}

/** Guarda el resultado una sola vez y lo envía a la analítica. */
private fun report(
    context: Context,
    list: List<AirChannel>?,
    state: MutableState<AirCheck>,
    check: AirCheck,
) {
    // The first caller wins. For example, if video arrives at 3 s the state becomes InApp, and the
    // timeout's Unknown at 10 s returns here without changing anything or tracking again.
    if (state.value != AirCheck.Testing) return // cada conclusión, una sola vez
    // Writing the MutableState triggers recomposition of the dialog, which changes the text and
    // may remove the probe.
    state.value = check
    // Se recuerda que el receptor rechazó la reproducción dentro de la app.
    if (check == AirCheck.External) AirInAppSupport(context).markRefused()
    // The event carries the channel count (0 when the list is null), the lower-cased result name
    // and the device's manufacturer and model.
    Analytics.track("air_check", props = mapOf(
        "channels" to (list?.size ?: 0),
        "result" to check.name.lowercase(),
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
    ))
}

/**
 * Sintoniza en silencio el canal dentro de la app y avisa de si llega
 * imagen o de si la entrada rechaza la conexión.
 */
@Composable
private fun AirProbe(channel: AirChannel, onVideo: () -> Unit, onRefused: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one TvView for as long as this probe is composed, so tuning and callbacks are
    // not repeated on recomposition.
    val view = remember {
        TvView(context).apply {
            // Not focusable, so D-pad focus stays on the dialog buttons rather than the video.
            isFocusable = false
            setCallback(object : TvView.TvInputCallback() {
                // Only onVideoAvailable counts as success. Both a failed connection and a
                // disconnect count as a refusal.
                override fun onVideoAvailable(inputId: String) = onVideo()

                override fun onConnectionFailed(inputId: String) = onRefused()

                override fun onDisconnected(inputId: String) = onRefused()
            })
        }
    }
    // Sonido cero: la prueba ocurre por detrás del menú.
    DisposableEffect(view) {
        // The volume is set to zero before tuning, so the channel makes no sound while it starts.
        // The channel URI is built from the channel id and passed with its input id.
        val tuned = runCatching {
            view.setStreamVolume(0f)
            view.tune(channel.inputId, TvContract.buildChannelUri(channel.id))
        }
        // Si no se puede sintonizar, cuenta como rechazo.
        if (tuned.isFailure) onRefused()
        // Runs when the probe leaves composition or the dialog closes. It resets the view so the
        // tuned session does not outlive the probe.
        onDispose { runCatching { view.reset() } }
    }

    Box(
        modifier = Modifier
            .width(384.dp)
            .height(216.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory hands back the remembered view, so the TvView that was tuned is the one
        // shown in the 384 by 216 dp frame.
        AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
    }
}
