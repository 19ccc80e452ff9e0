package com.eltavex.canales.ui

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.eltavex.canales.R

/**
 * Propaga el estado del stream (buffering / fatal) al callback de estado.
 */
internal class HlsPlayerListener(
    private val onStatus: (buffering: Boolean, message: String?) -> Unit,
    private val context: Context,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Every state other than buffering, including ready, idle and ended, reports false and
        // clears the message.
        onStatus(state == Player.STATE_BUFFERING, null)
    }

    override fun onPlayerError(e: PlaybackException) {
        // A fatal error also ends buffering; its error code name goes into the localized message.
        onStatus(false, context.getString(R.string.player_signal_unavailable, e.errorCodeName))
    }
}
