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
        // Buffering reports true, ready and ended false, and both clear the message. Idle is left
        // alone: a fatal error moves the player to idle right after reporting its message.
        if (state != Player.STATE_IDLE) onStatus(state == Player.STATE_BUFFERING, null)
    }

    override fun onPlayerError(e: PlaybackException) {
        // A fatal error also ends buffering; its error code name goes into the localized message.
        onStatus(false, context.getString(R.string.player_signal_unavailable, e.errorCodeName))
    }
}
