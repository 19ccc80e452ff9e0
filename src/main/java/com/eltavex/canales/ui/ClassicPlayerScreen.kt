package com.eltavex.canales.ui

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicProgress
import com.eltavex.canales.data.serverUrl
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.title
import kotlinx.coroutines.delay

private const val SEEK_MILLIS = 10_000L
private const val SAVE_INTERVAL_MILLIS = 15_000L
private const val OVERLAY_MILLIS = 4_000L // the info banner fades out after this; reappears on a keypress
@OptIn(UnstableApi::class)
@Composable
fun ClassicPlayerScreen(
    classic: Classic,
    startMillis: Long,
    language: AppLanguage,
    onExit: () -> Unit,
    linear: LinearContext? = null,
) {
    // Classics with a YouTube id play through the IFrame player; all others play from their video
    // URL.
    val youtubeVideoId = classic.youtubeVideoId
    if (youtubeVideoId != null) {
        YouTubeClassicPlayer(classic, youtubeVideoId, startMillis, language, onExit, linear)
    } else {
        ArchiveClassicPlayer(classic, startMillis, language, onExit, linear)
    }
}

/** Plays a classic from its video URL with ExoPlayer, with a title/status banner on top. */
@OptIn(UnstableApi::class)
@Composable
private fun ArchiveClassicPlayer(
    classic: Classic,
    startMillis: Long,
    language: AppLanguage,
    onExit: () -> Unit,
    linear: LinearContext?,
) {
    val context = LocalContext.current
    val progress = remember { ClassicProgress(context) }
    val sessionStartedAt = remember { SystemClock.elapsedRealtime() }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var isPaused by remember { mutableStateOf(false) }
    // The banner stays visible until this moment; every keypress pushes it forward.
    var bannerUntil by remember { mutableLongStateOf(SystemClock.elapsedRealtime() + OVERLAY_MILLIS) }
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    val player = remember {
        // Sets the 10 s step used by seekBack() and seekForward() below.
        ExoPlayer.Builder(context).setSeekBackIncrementMs(SEEK_MILLIS).setSeekForwardIncrementMs(SEEK_MILLIS).build().apply {
            // The start position is in milliseconds; 0 plays from the beginning.
            setMediaItem(MediaItem.fromUri(serverUrl(classic.videoUrl)), startMillis)
            playWhenReady = true
            prepare()
        }
    }
    // Capture the latest onExit without restarting the player's lifecycle effect.
    val onExitState by rememberUpdatedState(onExit)

    // Progress is only kept while browsing; inside a channel the position doesn't matter. An
    // ended film keeps the reset to 0 made at its end.
    fun save() {
        if (linear != null || player.playbackState == Player.STATE_ENDED) return
        // ExoPlayer reports a negative duration until the media is prepared, so the catalog length
        // is used instead; durationSeconds = 5400 gives 5,400,000 ms.
        val duration = player.duration.takeIf { it > 0L } ?: (classic.durationSeconds * 1000L)
        progress.set(classic.id, player.currentPosition, duration)
    }

    fun showBanner() {
        bannerUntil = SystemClock.elapsedRealtime() + OVERLAY_MILLIS
        playerView?.showController()
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // IDLE counts as loading too, which covers the time before prepare() and after an
                // error.
                isLoading = state == Player.STATE_BUFFERING || state == Player.STATE_IDLE
                // At the end, the saved position resets to 0 so the next open starts from the
                // beginning. Inside a channel the screen stays open and the channel moves on.
                if (state == Player.STATE_ENDED && linear == null) {
                    progress.set(classic.id, 0L, classic.durationSeconds * 1000L)
                    onExitState()
                } else if (state == Player.STATE_ENDED) {
                    linear?.onEnded()
                }
            }

            override fun onPlayerError(e: PlaybackException) {
                val message = e.localizedMessage ?: e.errorCodeName
                error = message
                Analytics.track("classic_error", props = mapOf(
                    "id" to classic.id,
                    "error" to message,
                ))
            }

            override fun onIsPlayingChanged(nowPlaying: Boolean) {
                // Counts as paused only when READY and not playing, so buffering or idle time
                // never shows the paused state.
                isPaused = !nowPlaying && player.playbackState == Player.STATE_READY
            }
        }
        player.addListener(listener)
        Analytics.track("classic_play", props = mapOf(
            "id" to classic.id,
            "resume" to (startMillis > 0L),
            "channel" to linear?.channelId,
        ))
        onDispose {
            player.removeListener(listener)
            // Runs before release() because the position is read from the live player; reversing
            // the two would save a stale position.
            save()
            // Wall-clock time on this screen, including pauses and buffering, truncated to whole
            // seconds.
            val watchedSeconds = ((SystemClock.elapsedRealtime() - sessionStartedAt) / 1000).toInt()
            Analytics.track("classic_watch", props = mapOf(
                "id" to classic.id,
                "seconds" to watchedSeconds,
                "error" to (error != null),
                "channel" to linear?.channelId,
            ))
            // Released last; the listener was removed first so no state writes come after
            // disposal.
            player.release()
        }
    }

    // Save progress periodically
    LaunchedEffect(player) {
        // Cancelled when the screen leaves composition. A crash loses at most 15 s of progress.
        while (true) {
            delay(SAVE_INTERVAL_MILLIS)
            save()
        }
    }

    // Tick so the banner disappears on schedule
    var clockMs by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    LaunchedEffect(Unit) {
        while (true) {
            // A 500 ms tick means the banner can hide up to half a second late.
            delay(500)
            clockMs = SystemClock.elapsedRealtime()
        }
    }

    // The banner is forced on while paused, loading or failed, whatever the timer says.
    val bannerVisible = isPaused || isLoading || error != null || clockMs < bannerUntil

    // Saved before leaving, so the positions the home screen reads on exit include this one.
    BackHandler { save(); onExitState() }
    // Screens can arrive here without focus; without a focused node the d-pad events
    // would have no consumer.
    val fallbackFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // requestFocus() throws if the requester is not attached yet. That failure is swallowed so
        // the screen still opens.
        runCatching { fallbackFocus.requestFocus() }
    }

    val handleKey: (KeyEvent) -> Boolean = key@{ event ->
        if (event.type != KeyEventType.KeyDown) return@key false
        // Runs before the channel check so that keypresses still reveal the banner inside a
        // channel.
        showBanner()
        // Inside a channel the viewer doesn't steer playback: up and down zap channels.
        if (linear != null) return@key when (event.key) {
            Key.DirectionUp, Key.ChannelUp -> { linear.onZap(-1); true }
            Key.DirectionDown, Key.ChannelDown -> { linear.onZap(1); true }
            else -> false
        }
        when (event.key) {
            Key.DirectionLeft -> { player.seekBack(); true }
            Key.DirectionRight -> { player.seekForward(); true }
            Key.DirectionCenter, Key.Enter -> {
                if (player.isPlaying) player.pause() else player.play()
                true
            }
            else -> false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(handleKey)
            .focusRequester(fallbackFocus)
            // The Box holds focus so keys reach it; the PlayerView's focus is disabled.
            .focusable(),
    ) {
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    this.player = player
                    // Keep the TV from turning off during the film
                    keepScreenOn = true
                    // Keys flow into the Box, not into the view
                    isFocusable = false
                    // Stops the controller's buttons from taking focus away from the Box.
                    descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    // The spinner appears only when buffering interrupts active playback, not
                    // while paused.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                    setShowNextButton(false)
                    setShowPreviousButton(false)
                    // Matches OVERLAY_MILLIS so the controller and the banner hide together.
                    controllerShowTimeoutMs = 4_000
                    // Inside a channel the viewer doesn't control playback
                    useController = linear == null
                    // Kept so that showBanner() can also reveal the controller.
                    playerView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        // Overlay: title + status. While a channel is running, the status comes from it.
        if (bannerVisible)
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(32.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(10.dp))
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = classic.title(language) + (classic.year?.let { " ($it)" } ?: ""),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            // Precedence is error first, then channel status, then the controls hint.
            Text(
                text = error ?: linear?.status ?: stringResource(R.string.classics_controls),
                color = if (error != null) Color(0xFFFF8A80) else Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Plays a classic hosted on YouTube through the IFrame player, with the same banner on top. */
@OptIn(UnstableApi::class)
@Composable
private fun YouTubeClassicPlayer(
    classic: Classic,
    videoId: String,
    startMillis: Long,
    language: AppLanguage,
    onExit: () -> Unit,
    linear: LinearContext?,
) {
    val context = LocalContext.current
    val progress = remember { ClassicProgress(context) }
    val sessionStartedAt = remember { SystemClock.elapsedRealtime() }
    var error by remember { mutableStateOf<String?>(null) }
    var inicializando by remember { mutableStateOf(true) }
    var isPaused by remember { mutableStateOf(false) }
    // Kept in seconds because the IFrame player reports and seeks in seconds; 5,500 ms becomes
    // 5.5.
    var posicionSeg by remember { mutableStateOf(startMillis / 1000f) }
    var duracionSeg by remember { mutableStateOf(classic.durationSeconds.toFloat()) }
    // The banner stays visible until this moment; every keypress pushes it forward.
    var bannerUntil by remember { mutableLongStateOf(SystemClock.elapsedRealtime() + OVERLAY_MILLIS) }
    var playerRef by remember { mutableStateOf<YouTubePlayer?>(null) }
    // Capture the latest onExit without restarting the player's lifecycle effect.
    val onExitState by rememberUpdatedState(onExit)

    // Progress is only kept while browsing; inside a channel the position doesn't matter.
    fun save() {
        if (linear == null) {
            // Stored in milliseconds like the archive player. A position of 12.5 s becomes 12,500
            // ms.
            progress.set(classic.id, (posicionSeg * 1000).toLong(), (duracionSeg * 1000).toLong())
        }
    }

    fun showBanner() {
        bannerUntil = SystemClock.elapsedRealtime() + OVERLAY_MILLIS
    }

    fun onPlayerError(message: String) {
        error = message
        Analytics.track("classic_error", props = mapOf(
            "id" to classic.id,
            "error" to message,
            "source" to "youtube",
        ))
    }

    fun seekBy(segDelta: Float) {
        // Clamps the target to between 0 and one second before the end. With a duration of 100 s
        // and a position of 95 s, +10 gives 99 s. When the duration is under 1 s, the upper bound
        // becomes 0.
        val target = (posicionSeg + segDelta).coerceIn(0f, (duracionSeg - 1f).coerceAtLeast(0f))
        // Updated locally so that quick repeated presses build on each other before
        // onCurrentSecond reports the new position.
        posicionSeg = target
        playerRef?.seekTo(target)
        showBanner()
    }

    val ytPlayerView = remember {
        YouTubePlayerView(context).apply {
            // Turned off because initialize() is called by hand below with custom IFrame options.
            enableAutomaticInitialization = false
            keepScreenOn = true
            // Keys flow into the Box, not into the view
            isFocusable = false
            // Stops the web view inside from taking focus away from the Box.
            descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
            initialize(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    playerRef = youTubePlayer
                    // Starts at the resume point, converted to seconds.
                    youTubePlayer.loadVideo(videoId, startMillis / 1000f)
                }
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    // Anything other than playing, paused or ended counts as still starting up, so
                    // the banner stays up through buffering and cueing.
                    inicializando = state != PlayerConstants.PlayerState.PLAYING &&
                        state != PlayerConstants.PlayerState.PAUSED &&
                        state != PlayerConstants.PlayerState.ENDED
                    isPaused = state == PlayerConstants.PlayerState.PAUSED
                    if (state == PlayerConstants.PlayerState.ENDED && linear == null) {
                        // Uses the duration last reported by the player, which falls back to the
                        // catalog value if none came. The position goes to 0 too, for the save on
                        // dispose.
                        posicionSeg = 0f
                        progress.set(classic.id, 0L, (duracionSeg * 1000).toLong())
                        onExitState()
                    } else if (state == PlayerConstants.PlayerState.ENDED) {
                        linear?.onEnded()
                    }
                }
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    posicionSeg = second
                }
                override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                    duracionSeg = duration
                }
                override fun onError(youTubePlayer: YouTubePlayer, err: PlayerConstants.PlayerError) {
                    // The error's enum name serves as both the message and the analytics value.
                    onPlayerError(err.name)
                }
            }, IFramePlayerOptions.Builder()
                .controls(0)
                .rel(0)
                .ivLoadPolicy(3)
                .build())
        }
    }

    DisposableEffect(ytPlayerView) {
        Analytics.track("classic_play", props = mapOf(
            "id" to classic.id, "resume" to (startMillis > 0L), "source" to "youtube",
            "channel" to linear?.channelId,
        ))
        onDispose {
            // Saves before the view is released, while the last known position is still current.
            save()
            val watchedSeconds = ((SystemClock.elapsedRealtime() - sessionStartedAt) / 1000).toInt()
            Analytics.track("classic_watch", props = mapOf(
                "id" to classic.id, "seconds" to watchedSeconds,
                "source" to "youtube",
                "error" to (error != null),
                "channel" to linear?.channelId,
            ))
            // Released last, after the final save and the analytics event.
            ytPlayerView.release()
        }
    }

    // Save progress periodically, like the archive player
    LaunchedEffect(ytPlayerView) {
        while (true) {
            delay(SAVE_INTERVAL_MILLIS)
            save()
        }
    }

    // And the banner disappears on schedule
    var clockMs by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(500)
            clockMs = SystemClock.elapsedRealtime()
        }
    }

    // The same rule as the archive player: paused, starting up or failed keeps the banner visible.
    val bannerVisible = isPaused || inicializando || error != null || clockMs < bannerUntil

    // Saved before leaving, so the positions the home screen reads on exit include this one.
    BackHandler { save(); onExitState() }
    // Screens can arrive here without focus; without a focused node the d-pad events
    // would have no consumer.
    val fallbackFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        runCatching { fallbackFocus.requestFocus() }
    }

    val handleKey: (KeyEvent) -> Boolean = key@{ event ->
        if (event.type != KeyEventType.KeyDown) return@key false
        showBanner()
        // Inside a channel the viewer doesn't steer playback: up and down zap channels.
        if (linear != null) return@key when (event.key) {
            Key.DirectionUp, Key.ChannelUp -> { linear.onZap(-1); true }
            Key.DirectionDown, Key.ChannelDown -> { linear.onZap(1); true }
            else -> false
        }
        when (event.key) {
            // SEEK_MILLIS converted to seconds: 10,000 / 1000 = 10 s.
            Key.DirectionLeft -> { seekBy(-SEEK_MILLIS / 1000f); true }
            Key.DirectionRight -> { seekBy(SEEK_MILLIS / 1000f); true }
            Key.DirectionCenter, Key.Enter -> {
                val p = playerRef
                // Toggles from the last reported state. Before onReady there is no player, so the
                // press does nothing.
                if (isPaused) p?.play() else p?.pause()
                true
            }
            else -> false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(handleKey)
            .focusRequester(fallbackFocus)
            .focusable(),
    ) {
        AndroidView(
            factory = { ytPlayerView },
            modifier = Modifier.fillMaxSize(),
        )

        if (bannerVisible)
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(32.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(10.dp))
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = classic.title(language) + (classic.year?.let { " ($it)" } ?: ""),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                // The IFrame player has no controls of its own, so position / duration goes here
                text = error ?: linear?.status
                    ?: ("${formatDuration((posicionSeg * 1000).toLong())} / ${formatDuration((duracionSeg * 1000).toLong())}" +
                        " \u00b7 " + stringResource(R.string.classics_controls)),
                color = if (error != null) Color(0xFFFF8A80) else Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Keeps an archive classic's position, outside a linear channel. */
internal fun saveArchiveProgress(linear: LinearContext?, player: ExoPlayer, classic: Classic, progress: ClassicProgress) {
    if (linear != null) return
    val duration = player.duration.takeIf { it > 0L } ?: (classic.durationSeconds * 1000L)
    progress.set(classic.id, player.currentPosition, duration)
}

/** Keeps a YouTube classic's position (tracked in seconds), outside a linear channel. */
internal fun saveYouTubeProgress(
    linear: LinearContext?,
    progress: ClassicProgress?,
    classic: Classic?,
    positionSeconds: MutableState<Float>,
    durationSeconds: MutableState<Float>,
) {
    if (linear != null || progress == null || classic == null) return
    progress.set(classic.id, (positionSeconds.value * 1000).toLong(), (durationSeconds.value * 1000).toLong())
}

/** Shows the info banner for [OVERLAY_MILLIS] from now. */
internal fun MutableLongState.showOverlay() {
    longValue = SystemClock.elapsedRealtime() + OVERLAY_MILLIS
}

/** Shows the info banner and the player's own controls. */
internal fun MutableLongState.showOverlay(playerView: MutableState<PlayerView?>) {
    showOverlay()
    playerView.value?.showController()
}

/** Seeks the YouTube player by [deltaSeconds], kept between 0 and a second before the end. */
internal fun MutableState<Float>.seekBy(
    durationSeconds: MutableState<Float>,
    player: MutableState<YouTubePlayer?>,
    overlayUntil: MutableLongState,
    deltaSeconds: Float,
) {
    val target = (value + deltaSeconds).coerceIn(0f, (durationSeconds.value - 1f).coerceAtLeast(0f))
    value = target
    player.value?.seekTo(target)
    overlayUntil.showOverlay()
}

/** Shows a playback error of this classic and reports it. */
internal fun Classic?.onPlayerError(error: MutableState<String?>, message: String) {
    error.value = message
    Analytics.track("classic_error", props = mapOf("id" to this?.id, "error" to message, "source" to "youtube"))
}
