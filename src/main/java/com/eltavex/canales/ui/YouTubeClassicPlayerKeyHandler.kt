/*
 * Maps remote keys for the YouTube-backed classic to actions on a player that may not exist yet,
 * so every call goes through a nullable holder. Only key-down events act, and returning true
 * consumes the key. Linear sessions zap on up and down and otherwise only show the overlay.
 * Standalone sessions toggle play and pause from the shared paused flag rather than from the
 * player, and seek in 10-second steps.
 */
package com.eltavex.canales.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

internal class YouTubeClassicPlayerKeyHandler(
    private val linear: LinearContext?,
    private val overlayUntil: MutableLongState,
    private val positionSeconds: MutableState<Float>,
    private val durationSeconds: MutableState<Float>,
    private val player: MutableState<YouTubePlayer?>,
    private val paused: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        val key = event.key.nativeKeyCode
        if (linear != null) {
            when (key) {
                android.view.KeyEvent.KEYCODE_CHANNEL_UP, android.view.KeyEvent.KEYCODE_DPAD_UP -> linear.onZap(-1)
                android.view.KeyEvent.KEYCODE_CHANNEL_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN -> linear.onZap(1)
                android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                -> overlayUntil.showOverlay()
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
                // Before the player is ready, the null-safe calls do nothing, but the overlay
                // still shows.
                if (paused.value) player.value?.play() else player.value?.pause()
                overlayUntil.showOverlay()
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT,
            android.view.KeyEvent.KEYCODE_MEDIA_REWIND,
            -> {
                // Left and right do not call showOverlay directly; overlayUntil is passed to
                // seekBy instead. The step is -10 seconds to rewind and +10 to go forward.
                positionSeconds.seekBy(durationSeconds, player, overlayUntil, -10f)
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
            android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            -> {
                positionSeconds.seekBy(durationSeconds, player, overlayUntil, 10f)
            }
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> {
                player.value?.play()
                overlayUntil.showOverlay()
            }
            android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player.value?.pause()
                overlayUntil.showOverlay()
            }
            android.view.KeyEvent.KEYCODE_DPAD_UP,
            android.view.KeyEvent.KEYCODE_DPAD_DOWN,
            -> overlayUntil.showOverlay()
            else -> return false
        }
        return true
    }
}
