/*
 * Tears down an archive classic session when its Compose effect leaves: it saves progress, reports
 * the session to analytics, then detaches the listener and releases the player.
 */
package com.eltavex.canales.ui

import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicProgress

internal class ArchiveClassicPlayerDisposable(
    private val startedAt: Long,
    private val classic: Classic,
    private val player: ExoPlayer,
    private val listener: ArchiveClassicPlayerListener,
    private val linear: LinearContext?,
    private val progress: ClassicProgress,
    private val error: MutableState<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        saveArchiveProgress(linear, player, classic, progress)
        // Progress and currentPosition are read before release, because a released player must not
        // be used. Duration is time on screen, so 90,500 ms elapsed gives 90.5 seconds, while
        // position is truncated to whole seconds.
        Analytics.track(
            "classic_end",
            seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0,
            props = mapOf(
                "id" to classic.id,
                "position" to player.currentPosition / 1000,
                "error" to error.value,
            ),
        )
        player.removeListener(listener)
        player.release()
    }
}
