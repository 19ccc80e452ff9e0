/*
 * Tears down an ExoPlayer when the Compose effect is disposed: both listeners are detached first
 * and the player is released last, so neither listener is still attached when release runs.
 */
package com.eltavex.canales.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Libera el ExoPlayer y sus listeners en dispose.
 */
internal class HlsDisposeEffect(
    private val player: ExoPlayer,
    private val listener: HlsPlayerListener,
    private val analyticsListener: HlsAnalyticsListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.removeAnalyticsListener(analyticsListener)
        player.release()
    }
}
