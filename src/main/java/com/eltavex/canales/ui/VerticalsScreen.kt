/*
 * Two Compose screens: a list of vertical channels, and a YouTube player for one of those
 * channels. The list first shows locally loaded data and replaces it with remote data if the fetch
 * returns any, ordered for the active language. The player keeps one YouTubePlayerView for as long
 * as the screen is shown. It loads the video at the given index whenever the player becomes ready
 * or the index changes. When a video ends it calls onIndexChange, so the caller owns the index. It
 * forces portrait while open and reports play and dwell events to Analytics.
 */
package com.eltavex.canales.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import androidx.compose.ui.viewinterop.AndroidView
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
import com.eltavex.canales.data.VerticalChannel
import com.eltavex.canales.data.VerticalsRepository
import com.eltavex.canales.data.ordered

@Composable
fun VerticalsPage(language: AppLanguage, onPlay: (VerticalChannel, Int) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Remembered so the same repository is used across recompositions.
    val repo = remember { VerticalsRepository(context) }
    // Arranca con lo local; se actualiza a lo remoto si llega.
    var data by remember { mutableStateOf(repo.loadLocal()) }
    var loaded by remember { mutableStateOf(false) }  // true una vez terminado el intento remoto
    // A null from fetchRemote keeps the local data. loaded turns true either way, so the error
    // text can only appear after the remote attempt has finished.
    LaunchedEffect(Unit) {
        repo.fetchRemote()?.let { data = it }
        loaded = true
    }
    // Ordena las listas segun el idioma activo.
    val lists = remember(data, language) { data.ordered(language) }
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
        item {
            // While loading, an empty list still shows the intro text; the error string appears
            // only once loaded is true and the list is still empty.
            Text(
                stringResource(if (lists.isEmpty() && loaded) R.string.verticals_error else R.string.verticals_intro),
                color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 48.dp, vertical = 8.dp),
            )
        }
        // Each row is keyed by channel id, so ids must be unique because LazyColumn rejects
        // duplicate keys. Tapping a row always starts the channel at video 0.
        items(lists, key = { it.id }) { ch ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp, vertical = 10.dp)
                    .background(Color.White.copy(alpha = 0.04f))
                    .clickable { onPlay(ch, 0) }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AsyncImage(model = ch.logoUrl, contentDescription = null, modifier = Modifier.size(40.dp))
                Text(ch.name, color = Color.White, modifier = Modifier.padding(start = 16.dp), maxLines = 1, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

// Reproductor YouTube embebido (IFrame API). UNA sola instancia de YouTubePlayerView para
// toda la lista: carga el id del video actual.
@Composable
fun VerticalPlayerScreen(channel: VerticalChannel, index: Int, onIndexChange: (Int) -> Unit, onExit: () -> Unit) {
    val context = LocalContext.current
    // An index out of range, or a channel with no videos, gives null: nothing is loaded and the
    // title is empty.
    val video = channel.videos.getOrNull(index)
    // The player listener is created only once, inside remember. These wrappers let it read the
    // latest index and callbacks instead of the ones from the first composition.
    val currentOnExit by rememberUpdatedState(onExit)
    val currentOnIndexChange by rememberUpdatedState(onIndexChange)
    val currentIndex by rememberUpdatedState(index)
    // Holds the player once onReady fires; it stays null until then.
    var ytReady by remember { mutableStateOf<YouTubePlayer?>(null) }
    var playError by remember { mutableStateOf<String?>(null) }   // error del reproductor de YouTube, si lo hay
    // Taken once on first composition and used as the start time for the dwell time.
    val openedAt = remember { SystemClock.elapsedRealtime() }

    // Runs once when the screen enters. If the context is not an Activity, the orientation is left
    // unchanged. On dispose the screen returns to user landscape.
    DisposableEffect(Unit) {
        val activity = context as? Activity
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        onDispose { activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE }
    }

    // Built and initialized once and kept across recompositions, so changing the index reuses this
    // view instead of creating a new one.
    val playerView = remember {
        YouTubePlayerView(context).apply {
            enableAutomaticInitialization = false   // inicializacion manual
            keepScreenOn = true
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            initialize(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) { ytReady = youTubePlayer }
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    // Advances only from non-last videos. With 5 videos, ENDED on index 3 calls
                    // onIndexChange(4), while ENDED on index 4 does nothing.
                    if (state == PlayerConstants.PlayerState.ENDED && currentIndex < channel.videos.size - 1) {
                        currentOnIndexChange(currentIndex + 1)   // avanza solo al siguiente
                    }
                }
                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                    // The error name replaces the subtitle until the next video load clears it.
                    playError = error.name
                }
            }, IFramePlayerOptions.Builder()
                .controls(1).rel(0).ivLoadPolicy(3).build())
        }
    }
    // Carga el video segun el indice.
    LaunchedEffect(ytReady, video?.id) {
        // Keyed on ytReady and the video id. Before onReady, the load and the tracking are
        // skipped. When onReady sets ytReady, the effect runs again and loads the pending video.
        val id = video?.id ?: return@LaunchedEffect
        // Clears an error left over from the previous video.
        playError = null
        ytReady?.loadVideo(id, 0f)
        // Solo se registra la reproduccion si el reproductor ya esta listo.
        if (ytReady != null) Analytics.track("vertical_play", channel.id, props = mapOf("video" to id, "index" to index))
    }

    // Al salir: registra cuanto tiempo estuvo abierto el reproductor y lo libera.
    DisposableEffect(playerView) {
        onDispose {
            // Example: 90000 ms open with 3 videos gives dwell_per_video_ms 30000.
            // coerceAtLeast(1) keeps an empty video list from dividing by zero.
            val ms = SystemClock.elapsedRealtime() - openedAt
            Analytics.track("vertical_dwell", channel.id, props = mapOf(
                "dwell_ms" to ms, "vertical_videos" to channel.videos.size,
                "dwell_per_video_ms" to (ms / channel.videos.size.coerceAtLeast(1)),
            ))
            // Released after tracking, when the screen leaves composition.
            playerView.release()
        }
    }

    // System back exits the same way as the arrow button.
    BackHandler { currentOnExit() }

    Column(Modifier.fillMaxSize().background(Color.Black).statusBarsPadding()) {
        // Barra superior: salir + canal
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("←", color = Color.White, style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.clip(CircleShape).clickable { currentOnExit() }.padding(horizontal = 12.dp, vertical = 4.dp))
            Column(Modifier.padding(start = 6.dp)) {
                Text(video?.title.orEmpty(), color = Color.White,
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // With index 0 of 5 this shows "name · 1/5". A player error replaces that text and
                // changes its colour.
                Text(playError ?: "${channel.name} · ${index + 1}/${channel.videos.size}",
                    color = if (playError != null) Color(0xFFFF8A80) else Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelMedium)
            }
        }
        // weight(1f) gives the player all the height left below the top bar and above the spacer.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // The factory returns the remembered view, so the player is not recreated.
            AndroidView(factory = { playerView }, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(8.dp))
    }
}
