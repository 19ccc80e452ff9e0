package com.eltavex.canales.ui

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.eltavex.canales.R
import com.eltavex.canales.data.LiveStream

/**
 * Listener del reproductor de YouTube en vivo: traslada los eventos del reproductor
 * al estado de Compose del panel y avisa al host mediante [onStatus] y `currentOnCannotEmbed`.
 */
class YouTubeLivePlayerListener(
    private val readyPlayer: MutableState<YouTubePlayer?>,
    private val onStatus: (Boolean, String?) -> Unit,
    private val view: YouTubePlayerView,
    private val loadedVideoId: MutableState<String?>,
    private val verifiedVideoId: MutableState<String?>,
    private val verifyingVideoId: MutableState<String?>,
    private val showVideo: MutableState<Boolean>,
    private val currentCaptions: State<Boolean>,
    private val endedVideoId: MutableState<String?>,
    private val context: Context,
    private val loadedStream: MutableState<LiveStream?>,
    private val currentOnCannotEmbed: State<(String?) -> Unit>,
    private val regionBlocked: MutableState<Set<String>>,
) : AbstractYouTubePlayerListener() {

    /**
     * readyPlayer is set only here, so it stays null until the player reports ready.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {
        readyPlayer.value = youTubePlayer
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        when (state) {
            PlayerState.PLAYING -> {
                val vid = loadedVideoId.value
                // A null loadedVideoId skips verification and goes straight to audible playback.
                // verifiedVideoId is never set in this class.
                if (vid != null && vid != verifiedVideoId.value) {
                    // Vídeo aún sin verificar: se muestra silenciado, se marca como en
                    // verificación y se sigue informando de carga.
                    youTubePlayer.mute()
                    // Returning here keeps the status as loading and skips unmute and captions
                    // until the id is verified.
                    verifyingVideoId.value = vid
                    showVideo.value = true
                    onStatus(true, null)
                    return
                }
                // Restores sound after the muted verification play. Volume is forced to 100
                // whatever it was before.
                youTubePlayer.unMute()
                youTubePlayer.setVolume(100)
                // Captions are reapplied on every PLAYING, using the current value of the captions
                // state.
                applyCaptions(view, currentCaptions.value)
                showVideo.value = true
                onStatus(false, null)
            }
            // Only BUFFERING reports loading. PAUSED, UNSTARTED and other states leave the status
            // untouched.
            PlayerState.BUFFERING -> onStatus(true, null)
            PlayerState.ENDED -> {
                // Recordar qué vídeo ha terminado.
                endedVideoId.value = loadedVideoId.value
            }
            else -> Unit
        }
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
        // Sin vídeo cargado no hay nada que ocultar ni notificar.
        if (loadedVideoId.value == null) return
        // The video is hidden on every error once a video is loaded, before any notification.
        showVideo.value = false
        val stream = loadedStream.value
        if (error == PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER &&
            stream != null && stream.regionRestricted
        ) {
            // Restricción regional: avisar al host con `null` (sin mensaje) y recordar
            // el vídeo como bloqueado en esta región.
            currentOnCannotEmbed.value(null)
            // `+` builds a new set, so the state changes. If the id is already present, the set
            // stays equal and nothing changes.
            regionBlocked.value = regionBlocked.value + stream.videoId
            return
        }
        // The region branch above never calls onStatus. Only these two paths report a message.
        if (error == PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
            // El propietario no permite reproducir el vídeo embebido.
            onStatus(false, context.getString(R.string.player_embed_blocked))
        } else {
            onStatus(false, context.getString(R.string.player_youtube_unavailable, error.toString()))
        }
        // Here the host gets the loaded id, unlike the region case, which passes null.
        currentOnCannotEmbed.value(loadedVideoId.value)
    }

    override fun onApiChange(youTubePlayer: YouTubePlayer) {
        // Captions are also reapplied on API changes, not only when playback starts.
        applyCaptions(view, currentCaptions.value)
    }
}
