/*
 * Maps remote-control key presses for the ExoPlayer-backed classic to player actions, and returns
 * true when a key is consumed so it goes no further. In a linear session, up and down zap channels
 * and select, left and right only bring up the overlay. Otherwise keys play, pause and seek, and
 * each action also shows the overlay.
 */
package com.eltavex.canales.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class ArchiveClassicPlayerKeyHandler(
    private val linear: LinearContext?,
    private val player: ExoPlayer,
    private val overlayUntil: MutableLongState,
    private val playerView: MutableState<PlayerView?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so only one action fires per press.
        if (event.type != KeyEventType.KeyDown) return false
        val key = event.key.nativeKeyCode
        if (linear != null) {
            when (key) {
                // Up passes -1 and down passes +1, and onZap decides what those steps mean.
                android.view.KeyEvent.KEYCODE_CHANNEL_UP, android.view.KeyEvent.KEYCODE_DPAD_UP -> linear.onZap(-1)
                android.view.KeyEvent.KEYCODE_CHANNEL_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN -> linear.onZap(1)
                android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                -> overlayUntil.showOverlay(playerView)
                else -> return false
            }
            return true
        }

        when (key) {
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            android.view.KeyEvent.KEYCODE_SPACE,
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER,
            -> {
                // The toggle reads isPlaying, which is false while buffering, so a press during
                // buffering calls play().
                if (player.isPlaying) player.pause() else player.play()
                overlayUntil.showOverlay(playerView)
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT,
            android.view.KeyEvent.KEYCODE_MEDIA_REWIND,
            -> {
                // The step sizes are the player's configured seek-back and seek-forward
                // increments.
                player.seekBack()
                overlayUntil.showOverlay(playerView)
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
            android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            -> {
                player.seekForward()
                overlayUntil.showOverlay(playerView)
            }
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> {
                player.play()
                overlayUntil.showOverlay(playerView)
            }
            android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player.pause()
                overlayUntil.showOverlay(playerView)
            }
            android.view.KeyEvent.KEYCODE_DPAD_UP,
            android.view.KeyEvent.KEYCODE_DPAD_DOWN,
            -> overlayUntil.showOverlay(playerView)
            else -> return false
        }
        return true
    }
}
