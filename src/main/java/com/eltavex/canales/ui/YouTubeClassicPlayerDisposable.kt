/*
 * Tears down a YouTube classic session when its Compose effect leaves: it saves progress from the
 * tracked position and duration, reports the session end to analytics tagged as YouTube, and then
 * releases the view.
 */
package com.eltavex.canales.ui

import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicProgress

internal class YouTubeClassicPlayerDisposable(
    private val startedAt: Long,
    private val classic: Classic,
    private val view: YouTubePlayerView,
    private val linear: LinearContext?,
    private val progress: ClassicProgress,
    private val positionSeconds: MutableState<Float>,
    private val durationSeconds: MutableState<Float>,
    private val error: MutableState<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Progress comes from the Compose-held position and duration, so saving needs no player
        // instance, and it runs before the view is released.
        saveYouTubeProgress(linear, progress, classic, positionSeconds, durationSeconds)
        // Position is truncated to whole seconds, so 123.9 becomes 123.
        Analytics.track(
            "classic_end",
            seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0,
            props = mapOf(
                "id" to classic.id,
                "position" to positionSeconds.value.toLong(),
                "error" to error.value,
                "source" to "youtube",
            ),
        )
        view.release()
    }
}
