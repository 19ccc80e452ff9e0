/*
 * Plays channels[index] with ExoPlayer when the channel has a stream URL, otherwise with the
 * YouTube player when it has a YouTube channel id, and draws the banner, options bar, quick guide
 * and page list over the video. Overlay state lives in one PlayerUiState remembered for the whole
 * screen and shared with the key handler, YouTubeLive and the guide helpers, while status,
 * buffering and watch statistics are remembered per channel id so a zap starts them afresh.
 * Playback reports flow up through onStatus into the banner and the watch session; a watch session
 * starts when a channel is entered and ends on ON_STOP. The guide and options hide themselves
 * through polling loops against their last touch times.
 */
package com.eltavex.canales.ui

import android.os.SystemClock
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.ChannelRow
import com.eltavex.canales.data.LiveStream
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.YouTubeLiveResolver
import com.eltavex.canales.data.serverUrl
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlinx.coroutines.delay

/**
 * Checked every 500 ms, so the guide hides between 8.0 and 8.5 s after its last touch.
 */
private const val GUIDE_MILLIS = 8_000L
/**
 * Same polling, so the options hide between 6.0 and 6.5 s after the last touch.
 */
private const val OPTIONS_MILLIS = 6_000L

/**
 * The channel player: channel [index] of [channels] (the section's order) through ExoPlayer (HLS)
 * or the YouTube player (live), with the remote keys of [PlayerKeyHandler]: ▲ and the channel keys
 * zap, ▼ opens the guide of [rows] (◀ there lists [pages] to play from another section), OK shows
 * the options (captions, favourite, YouTube, official apps, channels).
 */
@Composable
fun PlayerScreen(
    rows: List<ChannelRow>,
    channels: List<Channel>,
    index: Int,
    onIndexChange: (Int) -> Unit,
    captionsEnabled: Boolean,
    onCaptionsChange: (Boolean) -> Unit,
    favorites: List<String>,
    onToggleFavorite: (Channel) -> Unit,
    page: NavKey,
    pages: List<NavEntry>,
    rowsForPage: (NavKey) -> List<ChannelRow>,
    onTuneFromPage: (NavKey, Channel) -> Unit,
) {
    val context = LocalContext.current
    // Callers must keep index within 0 until channels.size.
    val channel = channels[index]
    // Not keyed: the state survives zaps, and the page given at first composition is what
    // guidePage and pagesOrigin start from.
    val state = remember { PlayerUiState(page) }
    // The screen's own page uses rows directly; any other page asks rowsForPage, recomputed when
    // the guide page, page or rows change.
    val guideRows = remember(state.guidePage.value, page, rows) {
        if (state.guidePage.value == page) rows else rowsForPage(state.guidePage.value)
    }
    // Keyed on the channel id, so a new channel starts with no message and buffering.
    val status = remember(channel.id) { mutableStateOf<String?>(null) }
    val buffering = remember(channel.id) { mutableStateOf(true) }
    // Not keyed on the channel, so a zap does not close the official-apps dialog.
    val officialApps = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // requestFocus throws while the requester is not attached; that failure is ignored.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The guide and the options hide by themselves a while after their last key (touch times
    // are wall-clock).
    LaunchedEffect(state.guideVisible.value) {
        // The loop ends when the guide is hidden and restarts when it is shown, since the effect
        // is keyed on visibility.
        while (state.guideVisible.value) {
            delay(500)
            if (System.currentTimeMillis() - state.guideTouchedAt.value >= GUIDE_MILLIS) {
                state.guideVisible.value = false
                // Hiding the guide also hides the page list drawn beside it.
                state.pagesVisible.value = false
            }
        }
    }
    LaunchedEffect(state.optionsVisible.value) {
        while (state.optionsVisible.value) {
            delay(500)
            if (System.currentTimeMillis() - state.optionsTouchedAt.value >= OPTIONS_MILLIS) state.optionsVisible.value = false
        }
    }
    // Watch-time analytics: one session per channel, ended when the channel is left.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Composition runs before the effect below, so the session records the tuneVia set by whoever
    // tuned here: the guide sets "guide" before onIndexChange, and a null falls back to "open".
    val watch = remember(channel.id) { mutableStateOf<WatchStats?>(WatchStats(channel, state.tuneVia.value ?: "open")) }
    DisposableEffect(channel.id) {
        watch.value?.start()
        // Cleared after start so a later tune without its own source is recorded as "open".
        state.tuneVia.value = null
        // A channel's live streams, and its YouTube fallback link, start empty for each channel.
        state.streams.value = emptyList()
        state.currentStream.value = null
        state.streamIndex.value = 0
        state.youtubeFallback.value = null
        // Stopping the app ends the session even though the channel was not left.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) watch.value?.end() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The last expression must be the effect's disposal result; it comes from
        // WatchDisposeEffect with the same owner, observer and session.
        WatchDisposeEffect(lifecycleOwner, observer, watch)
    }
    val onStatus: (Boolean, String?) -> Unit = { isBuffering, message ->
        watch.value?.let { w ->
            // The first ready time, then each return to buffering counts as a rebuffer.
            if (!isBuffering && message == null && w.readyMs == null) w.readyMs = SystemClock.elapsedRealtime() - w.startedAt
            // Reads the old buffering value, so it must run before the assignment below; only a
            // ready-to-buffering change after the first ready time counts.
            if (isBuffering && !buffering.value && w.readyMs != null) w.rebuffers++
        }
        buffering.value = isBuffering
        status.value = message
        message?.let { watch.value?.fail(it, offAir = false) }
    }
    // Rebuilt each composition with current values; it gets MutableStates so its writes recompose
    // the overlays.
    val handler = PlayerKeyHandler(
        pages, state.swallowOk, state.guideVisible, state.guideTouchedAt, state.pagesVisible, state.guidePage, channel, page,
        rows, rowsForPage, state.guideFocusId, state.guideRowIndex, guideRows, state.guideFocusedIndex, state.pagesOrigin,
        onIndexChange, index, channels, state.tuneVia, onCaptionsChange, captionsEnabled, state.optionsVisible,
        state.optionsTouchedAt, state.streams, state.currentStream, state.streamIndex, state.youtubeFallback, context,
    )

    // Preview key events reach the handler before focused children; focusable and the requester
    // let the Box hold focus.
    Box(
        Modifier.fillMaxSize().background(Color.Black).onPreviewKeyEvent(handler).focusRequester(focus).focusable(),
    ) {
        // Keying on the channel drops the previous video composable and its remembered player, so
        // HlsVideo builds a new ExoPlayer for the new URL.
        key(channel.id) {
            val stream = channel.streamUrl
            val youtube = channel.youtubeChannelId
            when {
                // Loaded bytes are added to the session's total.
                stream != null -> HlsVideo(stream, captionsEnabled, onStatus) { watch.value?.bytes = (watch.value?.bytes ?: 0) + it }
                // Off air sets the banner message and fails the session with offAir true, without
                // touching buffering.
                youtube != null -> YouTubeLive(channel, youtube, captionsEnabled, state, onStatus) { message ->
                    status.value = message
                    watch.value?.fail(message, offAir = true)
                }
            }
        }
        // Banner: the channel, its position in the section and its status.
        Column(
            Modifier.align(Alignment.TopStart).padding(32.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(10.dp)).padding(horizontal = 18.dp, vertical = 10.dp),
        ) {
            // For example, a favourite at index 2 of 10 channels reads "★ Name  ·  3/10".
            Text(
                (if (channel.id in favorites) "★ " else "") + channel.name + "  ·  ${index + 1}/${channels.size}",
                color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge,
            )
            (status.value ?: state.currentStream.value?.title)?.let {
                // A status message takes precedence over the current stream's title.
                Text(it, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (state.optionsVisible.value) {
            PlayerOptions(
                channel, captionsEnabled, channel.id in favorites, state, onCaptionsChange, onToggleFavorite, officialApps,
                {
                    // The options bar's channels button opens the guide on the current channel.
                    openGuide(
                        channel, page, rows, state.optionsVisible, state.pagesVisible, state.guideVisible, state.guidePage,
                        guideRows, state.guideRowIndex, state.guideFocusId, state.guideFocusedIndex, state.guideTouchedAt,
                    )
                },
                Modifier.align(Alignment.BottomCenter),
            )
        }
        // getOrNull makes an out-of-range row index hide the guide instead of throwing.
        val guideRow = guideRows.getOrNull(state.guideRowIndex.value)
        if (state.guideVisible.value && guideRow != null) {
            QuickGuide(
                row = guideRow,
                pageLabel = pages.firstOrNull { it.key == state.guidePage.value }?.label.orEmpty(),
                onOpenPages = { openPages(state.guidePage, state.pagesOrigin, state.pagesVisible, state.guideTouchedAt) },
                showHint = true,
                hasPrevious = state.guideRowIndex.value > 0,
                hasNext = state.guideRowIndex.value < guideRows.size - 1,
                focusChannelId = state.guideFocusId.value,
                onFocusHandled = { state.guideFocusId.value = null },
                onFocusedIndex = { state.guideFocusedIndex.value = it },
                onSelect = { picked ->
                    state.guideVisible.value = false
                    val at = channels.indexOfFirst { it.id == picked.id }
                    if (state.guidePage.value == page && at >= 0) {
                        // Same page and found in this section's list: zap in place, recording the
                        // guide as the source.
                        state.tuneVia.value = "guide"
                        onIndexChange(at)
                    } else {
                        // Another page, or a channel not in this list: the caller tunes it from
                        // that page.
                        onTuneFromPage(state.guidePage.value, picked)
                    }
                    runCatching { focus.requestFocus() }
                },
                onPreviousRow = { showGuideRow(guideRows, state.guideRowIndex, channel, state.guideFocusId, state.guideFocusedIndex, state.guideTouchedAt, state.guideRowIndex.value - 1) },
                onNextRow = { showGuideRow(guideRows, state.guideRowIndex, channel, state.guideFocusId, state.guideFocusedIndex, state.guideTouchedAt, state.guideRowIndex.value + 1) },
                favorites = favorites,
                onToggleFavorite = onToggleFavorite,
                modifier = Modifier.align(Alignment.BottomStart),
            )
        }
        // The page list only shows alongside the guide.
        if (state.guideVisible.value && state.pagesVisible.value) {
            GuidePages(
                entries = pages,
                selected = state.guidePage.value,
                onFocusPage = { state.guideTouchedAt.value = System.currentTimeMillis() },
                onOpenPage = { key ->
                    enterPage(
                        channel, page, rows, rowsForPage, state.guidePage, state.guideFocusId, state.guideRowIndex,
                        state.guideTouchedAt, state.pagesVisible, guideRows, state.guideFocusedIndex, key,
                    )
                },
                modifier = Modifier.align(Alignment.CenterStart),
            )
        }
    }
    // Drawn outside the Box, over the whole screen.
    if (officialApps.value) OfficialAppsDialog(channel) { officialApps.value = false }
}

/** The player's UI state, shared with its key handler and helpers. */
internal class PlayerUiState(page: NavKey) {
    val swallowOk = mutableStateOf(false)
    val guideVisible = mutableStateOf(false)
    /**
     * Wall-clock time of the last guide interaction, compared with GUIDE_MILLIS.
     */
    val guideTouchedAt = mutableStateOf(0L)
    val pagesVisible = mutableStateOf(false)
    val guidePage = mutableStateOf(page)
    /**
     * Both start at the screen's page.
     */
    val pagesOrigin = mutableStateOf(page)
    val guideFocusId = mutableStateOf<String?>(null)
    val guideRowIndex = mutableStateOf(0)
    val guideFocusedIndex = mutableStateOf(0)
    /**
     * Starts as "open" so the first channel's session records it.
     */
    val tuneVia = mutableStateOf<String?>("open")
    val optionsVisible = mutableStateOf(false)
    /**
     * Wall-clock time of the last options interaction, compared with OPTIONS_MILLIS.
     */
    val optionsTouchedAt = mutableStateOf(0L)
    /**
     * These four are reset for each channel in PlayerScreen and filled by YouTubeLive.
     */
    val streams = mutableStateOf<List<LiveStream>>(emptyList())
    val currentStream = mutableStateOf<LiveStream?>(null)
    val streamIndex = mutableStateOf(0)
    val youtubeFallback = mutableStateOf<String?>(null)
}

/** An HLS stream through ExoPlayer; captions follow [captions]. */
@OptIn(UnstableApi::class)
@Composable
private fun HlsVideo(url: String, captions: Boolean, onStatus: (Boolean, String?) -> Unit, onBytesLoaded: (Long) -> Unit) {
    val context = LocalContext.current
    // Not keyed on url; a different URL gets a new player only through the caller's key on the
    // channel.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(serverUrl(url)))
            // Playback starts as soon as enough is buffered after prepare.
            playWhenReady = true
            prepare()
        }
    }
    LaunchedEffect(captions) {
        // Disables or enables text tracks; re-runs on each captions change.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !captions).build()
    }
    // The listener is made once per player, so it reads the latest callback through this state.
    val currentOnBytesLoaded = rememberUpdatedState(onBytesLoaded)
    DisposableEffect(player) {
        val listener = HlsPlayerListener(onStatus, context)
        val analytics = HlsAnalyticsListener(currentOnBytesLoaded)
        player.addListener(listener)
        player.addAnalyticsListener(analytics)
        // The effect's disposal result comes from HlsDisposeEffect with the player and both
        // listeners.
        HlsDisposeEffect(player, listener, analytics)
    }
    AndroidView(
        factory = {
            PlayerView(it).apply {
                this.player = player
                keepScreenOn = true
                // The view takes no focus and blocks its children's, so keys stay with the player
                // screen's Box; no on-screen controller.
                isFocusable = false
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                useController = false
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * A YouTube channel's live video: the streams the live-status feed lists (public ones first),
 * played in the YouTube player view; none means off air.
 */
@Composable
private fun YouTubeLive(
    channel: Channel,
    youtubeChannelId: String,
    captions: Boolean,
    state: PlayerUiState,
    onStatus: (Boolean, String?) -> Unit,
    onOffAir: (String) -> Unit,
) {
    val context = LocalContext.current
    // stringResource is composable, so the texts are resolved here for use inside the effect.
    val offAir = stringResource(R.string.badge_off_air)
    val unavailable = stringResource(R.string.player_youtube_unavailable, channel.name)
    LaunchedEffect(youtubeChannelId) {
        // A failed lookup reports the unavailable message and returns, leaving the streams as
        // PlayerScreen reset them.
        val streams = runCatching { YouTubeLiveResolver.liveStreams(youtubeChannelId) }
            .getOrElse { onStatus(false, unavailable); return@LaunchedEffect }
            .sortedWith(MembersOnlyComparator())
        // Starts at the first stream in the sorted order.
        state.streams.value = streams
        state.streamIndex.value = 0
        state.currentStream.value = streams.firstOrNull()
        // An empty list is reported as off air.
        if (streams.isEmpty()) onOffAir(offAir)
    }
    // These states are per composition, so the caller's key on the channel resets them.
    val readyPlayer = remember { mutableStateOf<YouTubePlayer?>(null) }
    val loadedVideoId = remember { mutableStateOf<String?>(null) }
    val verifiedVideoId = remember { mutableStateOf<String?>(null) }
    val verifyingVideoId = remember { mutableStateOf<String?>(null) }
    val showVideo = remember { mutableStateOf(false) }
    val endedVideoId = remember { mutableStateOf<String?>(null) }
    val loadedStream = remember { mutableStateOf<LiveStream?>(null) }
    val regionBlocked = remember { mutableStateOf(emptySet<String>()) }
    val currentCaptions = rememberUpdatedState(captions)
    val onCannotEmbed = rememberUpdatedState<(String?) -> Unit> {
        // This is the same channel /live URL the YouTube button uses when no fallback is set.
        state.youtubeFallback.value = "https://www.youtube.com/channel/$youtubeChannelId/live"
    }
    val view = remember {
        YouTubePlayerView(context).apply {
            // Initialized explicitly below with this screen's listener and options.
            enableAutomaticInitialization = false
            isFocusable = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
    DisposableEffect(view) {
        view.initialize(
            YouTubeLivePlayerListener(
                readyPlayer, onStatus, view, loadedVideoId, verifiedVideoId, verifyingVideoId, showVideo, currentCaptions,
                endedVideoId, context, loadedStream, onCannotEmbed, regionBlocked,
            ),
            IFramePlayerOptions.Builder().controls(0).rel(0).ivLoadPolicy(3).build(),
        )
        // The effect's disposal result comes from YouTubeDisposeEffect for this view.
        YouTubeDisposeEffect(view)
    }
    // Loads the chosen stream once the player is ready; the first play of a new video is the
    // muted check, after which it counts as verified.
    val stream = state.currentStream.value
    // Re-runs when the player becomes ready or the stream's video id changes, and loads only once
    // both are known.
    LaunchedEffect(readyPlayer.value, stream?.videoId) {
        val player = readyPlayer.value ?: return@LaunchedEffect
        stream ?: return@LaunchedEffect
        loadedStream.value = stream
        loadedVideoId.value = stream.videoId
        player.loadVideo(stream.videoId, 0f)
    }
    // Re-running on a new id cancels a pending wait, so a video replaced within 1.5 s is never
    // marked verified.
    LaunchedEffect(verifyingVideoId.value) {
        val vid = verifyingVideoId.value ?: return@LaunchedEffect
        delay(1_500)
        verifiedVideoId.value = vid
        readyPlayer.value?.let { it.unMute(); it.setVolume(100) }
        applyCaptions(view, currentCaptions.value)
        // Clearing the status also records the first ready time in PlayerScreen's onStatus.
        onStatus(false, null)
    }
    // Re-applied on every captions change.
    LaunchedEffect(captions) { applyCaptions(view, captions) }
    // The factory returns the remembered view, so the same instance is reused.
    AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
}

/** The options bar: captions, favourite, YouTube, official apps and the channel guide. */
@Composable
private fun PlayerOptions(
    channel: Channel,
    captions: Boolean,
    favorite: Boolean,
    state: PlayerUiState,
    onCaptionsChange: (Boolean) -> Unit,
    onToggleFavorite: (Channel) -> Unit,
    officialApps: MutableState<Boolean>,
    onChannels: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val first = remember { FocusRequester() }
    // The bar leaves composition when hidden, so each opening refocuses the captions button.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    // Restarts the auto-hide countdown; only the captions and favourite buttons call it.
    fun touched() { state.optionsTouchedAt.value = System.currentTimeMillis() }
    Row(
        modifier.padding(32.dp).background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(14.dp)).padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val captionsClick = { onCaptionsChange(!captions); touched() }
        Button(onClick = captionsClick, modifier = Modifier.focusRequester(first).onTap(action = captionsClick)) {
            // The label names the action: with captions on it offers to turn them off.
            Text(stringResource(if (captions) R.string.player_captions_off else R.string.player_captions_on))
        }
        val favoriteClick = { onToggleFavorite(channel); touched() }
        Button(onClick = favoriteClick, modifier = Modifier.onTap(action = favoriteClick)) {
            Text(stringResource(if (favorite) R.string.player_favorite_remove else R.string.player_favorite_add))
        }
        // Shown only for channels with a YouTube channel id.
        channel.youtubeChannelId?.let { id ->
            val youtubeClick = { openInYouTube(channel, context, state.youtubeFallback.value ?: "https://www.youtube.com/channel/$id/live") }
            Button(onClick = youtubeClick, modifier = Modifier.onTap(action = youtubeClick), content = PlayerButtonLabels.openYouTube)
        }
        // Shown only when the channel lists official apps.
        if (channel.officialApps.isNotEmpty()) {
            val appsClick = { officialApps.value = true }
            Button(onClick = appsClick, modifier = Modifier.onTap(action = appsClick), content = PlayerButtonLabels.officialApps)
        }
        // Opens the guide through the callback PlayerScreen passes in.
        Button(onClick = onChannels, modifier = Modifier.onTap(action = onChannels), content = PlayerButtonLabels.channels)
    }
}
