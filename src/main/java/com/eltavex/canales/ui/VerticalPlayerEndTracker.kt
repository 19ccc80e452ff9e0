/*
 * When the effect is disposed, logs a vertical_end event with the seconds elapsed since startedAt,
 * then releases the player view. startedAt has to come from SystemClock.elapsedRealtime for the
 * difference to mean anything.
 */
package com.eltavex.canales.ui

import android.os.SystemClock

import androidx.compose.runtime.DisposableEffectResult

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.VerticalChannel

class VerticalPlayerEndTracker(
    private val channel: VerticalChannel,
    private val startedAt: Long,
    private val view: YouTubePlayerView,
) : DisposableEffectResult {
    override fun dispose() {
        // For example, 90500 ms elapsed is logged as 90.5 seconds.
        Analytics.track(
            name = "vertical_end",
            channelId = channel.id,
            seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0,
        )
        view.release()
    }
}
