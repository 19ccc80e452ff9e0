package com.eltavex.canales.ui

import androidx.compose.runtime.State
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

/**
 * Pasa al callback los bytes descargados por el player en cada carga completada
 * (AnalyticsListener.onLoadCompleted). El callback se lee a través de un State, de forma
 * que siempre se invoca el más reciente.
 */
internal class HlsAnalyticsListener(
    private val currentOnBytesLoaded: State<(Long) -> Unit>,
) : AnalyticsListener {
    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // Reading the State at call time means an updated callback is used without registering
        // this listener on the player again.
        currentOnBytesLoaded.value.invoke(loadEventInfo.bytesLoaded)
    }
}
