package com.eltavex.canales.ui

import androidx.compose.runtime.DisposableEffectResult
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * Libera la vista del reproductor de YouTube al salir.
 */
internal class YouTubeDisposeEffect(
    private val view: YouTubePlayerView,
) : DisposableEffectResult {
    override fun dispose() {
        // The view is released on dispose so that it does not outlive the composable that holds
        // it.
        view.release()
    }
}
