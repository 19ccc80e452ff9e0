package com.eltavex.canales.ui

import kotlin.time.TimeMark
import kotlin.time.TimeSource

// Anti-ciclo por video: un 'ended' del mismo video dentro de los 5 s siguientes a la
// última marca se considera reciente.
internal class EndedReload {
    private var videoId: String? = null
    private var at: TimeMark? = null
    /** Tick guardado en la última marca. */
    var tick = 0

    /**
     * False before any mark and for another video. For the same video, 4999 ms after marking
     * counts as recent; 5000 ms does not.
     */
    fun isRecent(video: String): Boolean =
        video == videoId && at?.elapsedNow()?.inWholeMilliseconds.let { e -> e != null && e < 5000L }

    fun mark(video: String, endedTick: Int) {
        videoId = video
        at = TimeSource.Monotonic.markNow()
        tick = endedTick
    }
}
