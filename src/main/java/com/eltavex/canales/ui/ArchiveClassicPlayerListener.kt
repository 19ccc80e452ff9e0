/*
 * Relays ExoPlayer callbacks for an archive classic into Compose state held by the screen:
 * buffering and paused flags, an error message and an exit action. When playback ends, a linear
 * session hands off to its context, while a standalone one saves progress and then leaves.
 */
package com.eltavex.canales.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.eltavex.canales.R
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicProgress

internal class ArchiveClassicPlayerListener(
    private val linear: LinearContext?,
    private val buffering: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val classic: Classic,
    private val progress: ClassicProgress,
    private val currentOnExit: State<() -> Unit>,
    private val paused: MutableState<Boolean>,
    private val context: Context,
    private val error: MutableState<String?>,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Recomputed on every state change, so the flag clears as soon as the player leaves
        // buffering.
        buffering.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_ENDED) {
            if (linear != null) {
                linear.onEnded()
            } else {
                saveArchiveProgress(linear, player, classic, progress)
                // The State is read at call time, so the latest exit lambda runs even if it
                // changed after this listener was built.
                currentOnExit.value()
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // A stop counts as a pause only when the player is ready, so buffering or ending never
        // shows as paused.
        paused.value = !isPlaying && player.playbackState == Player.STATE_READY
    }

    override fun onPlayerError(e: PlaybackException) {
        error.value = context.getString(R.string.classics_error, e.errorCodeName)
        Analytics.track("classic_error", props = mapOf("id" to classic.id, "error" to e.errorCodeName))
    }
}
