package com.eltavex.canales.ui

import android.media.tv.TvContract
import android.media.tv.TvInputManager
import android.media.tv.TvView
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import com.eltavex.canales.data.AirFavorites
import com.eltavex.canales.data.Analytics
import kotlinx.coroutines.delay

private const val BANNER_MILLIS = 5_000L
private const val NO_VIDEO_MILLIS = 12_000L

/**
 * In-app player: the broadcast channel plays in a TvView embedded in a full-screen dialog.
 * UP/DOWN and the channel keys zap through [channels]; OK re-shows the info banner, or hands the
 * channel to the TV app while its video is unavailable. The first outcome of each tune is reported
 * as an `air_play` analytics event.
 */
@Composable
fun AirPlayerDialog(
    channels: List<AirChannel>,
    start: AirChannel,
    labelOf: (AirChannel) -> String,
    onClose: () -> Unit,
    /** Called when the input refuses or drops the embedded session, or tuning throws. */
    onRefused: (AirChannel) -> Unit,
    /** Called when OK is pressed while the video is unavailable. */
    onOpenInTvApp: (AirChannel) -> Unit,
) {
    val context = LocalContext.current
    var index by remember {
        // If start is not in the list, indexOfFirst gives -1 and playback falls back to the first
        // channel. An empty list still fails on the next line.
        mutableIntStateOf(channels.indexOfFirst { it.id == start.id }.coerceAtLeast(0))
    }
    val current = channels[index]

    var status by remember { mutableStateOf<AirStatus>(AirStatus.Tuning) }
    // The info banner auto-hides; every channel change re-shows it.
    var bannerUntil by remember { mutableStateOf(0L) }
    // Bumped when the banner deadline passes so the banner visibility is recomputed.
    var tick by remember { mutableIntStateOf(0) }
    // Tune timestamp for the latency stat; reset on every channel change so zaps are timed too.
    var tunedAt by remember { mutableStateOf(SystemClock.elapsedRealtime()) }
    var reported by remember { mutableStateOf(false) }

    // Latest channel and refusal handler for the once-created TvView callbacks.
    val currentChannel by rememberUpdatedState(current)
    // The TvView and its callback are created once, so they read these holders to reach the
    // channel and handler of the latest composition.
    val currentOnRefused by rememberUpdatedState(onRefused)

    val requester = remember { FocusRequester() }

    // Only the first outcome after each tune is sent. The flag is cleared when the channel
    // changes, so later drops or timeouts on the same tune are not counted again.
    fun report(result: String, reason: Int? = null) {
        if (reported) return
        reported = true
        Analytics.track(
            "air_play",
            props = mapOf(
                "number" to currentChannel.number,
                "name" to currentChannel.name.trim(),
                "result" to result,
                "reason" to reason,
                "ms" to (SystemClock.elapsedRealtime() - tunedAt),
            ),
        )
    }

    val tvView = remember {
        TvView(context).apply {
            // The TvView stays out of focus so remote keys reach the focusable Box and its preview
            // filter.
            isFocusable = false
            setCallback(object : TvView.TvInputCallback() {
                override fun onVideoAvailable(inputId: String) {
                    status = AirStatus.Playing
                    report("video")
                }

                override fun onVideoUnavailable(inputId: String, reason: Int) {
                    // Tuning and buffering are transient: keep showing the tuning hint.
                    status = when (reason) {
                        TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING,
                        TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING -> AirStatus.Tuning
                        else -> AirStatus.Unavailable(reason)
                    }
                }

                override fun onConnectionFailed(inputId: String) {
                    report("refused")
                    currentOnRefused(currentChannel)
                }

                override fun onDisconnected(inputId: String) {
                    report("disconnected")
                    currentOnRefused(currentChannel)
                }
            })
        }
    }
    // Ends the input session when the player leaves composition. A failing reset is ignored.
    DisposableEffect(tvView) { onDispose { runCatching { tvView.reset() } } }

    fun zap(delta: Int) {
        // mod keeps the index non-negative and wraps both ways, e.g. index 0, delta -1, size 5
        // gives 4. With one channel, zapping does nothing.
        if (channels.size > 1) index = (index + delta).mod(channels.size)
    }

    // (Re)tune whenever the selected broadcast channel changes.
    LaunchedEffect(current.id) {
        status = AirStatus.Tuning
        reported = false
        tunedAt = SystemClock.elapsedRealtime()
        // Each tune re-shows the banner for five seconds.
        bannerUntil = tunedAt + BANNER_MILLIS
        runCatching {
            tvView.setStreamVolume(1f)
            tvView.tune(current.inputId, TvContract.buildChannelUri(current.id))
        }.onFailure {
            // The tune call threw, so the outcome is "error" and the channel is handed to the
            // refusal handler.
            report("error")
            onRefused(current)
        }
        // After twelve seconds without video, "no_video" is reported. It carries the unavailable
        // reason, or null if the input still reports tuning or buffering.
        delay(NO_VIDEO_MILLIS)
        val last = status
        if (last != AirStatus.Playing) report("no_video", (last as? AirStatus.Unavailable)?.reason)
    }

    // Once the banner deadline passes, bump tick so the banner hides; OK or zapping re-arms it.
    LaunchedEffect(bannerUntil) {
        // Polls every 500 ms, so the banner can hide up to half a second late. Re-arming changes
        // bannerUntil and restarts this effect.
        while (SystemClock.elapsedRealtime() < bannerUntil) delay(500)
        // The clock is not observable state, so this bump is what makes showHint recompute after
        // the deadline.
        tick++
    }

    // The dialog releases the TvView via its effect; the preview filter handles the remote keys.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The Box must hold focus inside the dialog for the key filter to see remote keys. A
        // failed request is ignored.
        LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (event.nativeKeyEvent.keyCode) {
                        // Zapping consumes the key so it does not move focus.
                        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> zap(1).let { true }
                        KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> zap(-1).let { true }
                        // OK re-shows the banner, or hands the channel to the TV app when its video
                        // is unavailable.
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            if (status is AirStatus.Unavailable) onOpenInTvApp(current)
                            else bannerUntil = SystemClock.elapsedRealtime() + BANNER_MILLIS
                            true
                        }
                        else -> false
                    }
                }
                .focusRequester(requester)
                .focusable(),
            contentAlignment = Alignment.TopStart,
        ) {
            AndroidView(
                factory = { tvView },
                modifier = Modifier.fillMaxSize(),
            )

            // Event alert in the top-end corner over the video.
            EventAlertCorner("air", modifier = Modifier.align(Alignment.TopEnd).padding(32.dp))

            val showHint = remember(tick, bannerUntil, status) {
                // The hint stays up while the channel is not playing, whatever the banner
                // deadline.
                SystemClock.elapsedRealtime() < bannerUntil || status != AirStatus.Playing
            }
            if (showHint) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(48.dp)
                        .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                ) {
                    Text(
                        "${current.number}  ${labelOf(current)}",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        stringResource(R.string.air_player_keys),
                        color = Color.White.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    when (val s = status) {
                        AirStatus.Tuning -> Text(
                            stringResource(R.string.air_player_tuning),
                            color = Color(0xFF80D8FF),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        AirStatus.Playing -> Unit
                        is AirStatus.Unavailable -> Text(
                            stringResource(
                                when (s.reason) {
                                    TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY ->
                                        R.string.air_player_audio_only
                                    TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL ->
                                        R.string.air_player_weak
                                    else -> R.string.air_player_no_video
                                },
                            ) + "\n" + stringResource(R.string.air_player_open_tv),
                            color = Color(0xFFFF8A80),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Plays [air] in [AirPlayerDialog] with the tuned channels (favorites first) as the zap list;
 * if this device has refused embedding before, tunes it in the system TV app instead.
 */
@Composable
fun AirWatch(air: AirChannel, title: String?, onClose: () -> Unit) {
    val context = LocalContext.current
    val support = remember { AirInAppSupport(context) }
    // Once this device has refused embedding, the dialog is skipped. The channel goes straight to
    // the TV app and the screen closes.
    if (support.refused) {
        LaunchedEffect(air.id) {
            AirChannels.tune(context, air)
            onClose()
        }
        return
    }
    val list = remember(air.id) {
        val favs = AirFavorites(context).all()
        val tuned = AirChannels.tuned(context)
        // sortedBy is stable, so the tuned order is kept within favorites and within the rest.
        val ordered = tuned.sortedBy { if (it.key in favs) 0 else 1 }
        // A channel missing from the tuned list is put first, so the list is never empty and the
        // start index is found.
        if (ordered.any { it.id == air.id }) ordered else listOf(air) + ordered
    }
    AirPlayerDialog(
        channels = list,
        start = air,
        labelOf = {
            if (it.id == air.id && title != null) "$title \u00b7 ${it.name.trim()}"
            else it.name.trim()
        },
        onClose = onClose,
        onRefused = { refused ->
            support.markRefused()
            onClose()
            AirChannels.tune(context, refused)
        },
        onOpenInTvApp = { target ->
            onClose()
            AirChannels.tune(context, target)
        },
    )
}
