/*
 * Bridges YouTube player callbacks into Compose state for a classic's playback. Once onReady
 * stores the player and loads the video at the saved offset, state changes drive the buffering and
 * paused flags, second ticks and duration feed position and length, and the end of the video
 * either hands off to the linear context's onEnded or saves progress and exits. Errors become a
 * localized message passed to onPlayerError.
 */
package com.eltavex.canales.ui

import android.content.Context
import androidx.compose.runtime.State
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.eltavex.canales.R
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicProgress

private class YouTubeClassicPlayerListener(
    private val videoId: String,
    private val startMillis: Long,
    private val playerState: androidx.compose.runtime.MutableState<com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer?>,
    private val linear: LinearContext?,
    private val bufferingState: androidx.compose.runtime.MutableState<Boolean>,
    private val pausedState: androidx.compose.runtime.MutableState<Boolean>,
    private val progress: ClassicProgress?,
    private val classic: Classic?,
    private val positionSecondsState: androidx.compose.runtime.MutableState<Float>,
    private val durationSecondsState: androidx.compose.runtime.MutableState<Float>,
    private val currentOnExitState: State<() -> Unit>,
    private val context: Context,
    private val errorState: androidx.compose.runtime.MutableState<String?>
) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer) {
        playerState.value = youTubePlayer
        // loadVideo takes seconds, so milliseconds are divided by 1000; 90500 ms starts at 90.5 s.
        youTubePlayer.loadVideo(videoId, startMillis.toFloat() / 1000f)
    }

    override fun onStateChange(
        youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer,
        state: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
    ) {
        // UNSTARTED counts as buffering, so the flag is already true before playback first begins.
        bufferingState.value =
            state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.BUFFERING ||
                state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNSTARTED
        pausedState.value =
            state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PAUSED
        // Each PLAYING transition unmutes and sets full volume.
        if (state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING) {
            youTubePlayer.unMute()
            youTubePlayer.setVolume(100)
        }
        if (state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.ENDED) {
            // The elvis branch runs when linear or its onEnded is null, because a called onEnded
            // yields Unit and skips saving.
            linear?.onEnded?.invoke()
                ?: saveYouTubeProgress(linear, progress, classic, positionSecondsState, durationSecondsState)
            // Reading the State's value calls the latest exit lambda rather than the one captured
            // when the listener was made.
            if (linear == null) currentOnExitState.value.invoke()
        }
    }

    override fun onCurrentSecond(
        youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer,
        second: Float
    ) {
        positionSecondsState.value = second
    }

    override fun onVideoDuration(
        youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer,
        duration: Float
    ) {
        // Non-positive durations are ignored, keeping the last known length.
        if (duration > 0f) durationSecondsState.value = duration
    }

    override fun onError(
        youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer,
        error: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
    ) {
        classic.onPlayerError(errorState, context.getString(R.string.classics_error, error.toString()))
    }
}
