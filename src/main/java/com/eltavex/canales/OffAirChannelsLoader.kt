package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.LiveStatusFeed

/** Marca como fuera del aire los canales cuyo canal de YouTube figura como no
 *  en vivo en el feed de live-status. Si no hay feed, no-op. */
private class OffAirChannelsLoader(
    private val catalog: MutableState<Catalog>,
    private val offAir: MutableState<Set<String>>,
) {
    suspend operator fun invoke() {
        // A null feed keeps the previous set. Channels with no YouTube id, or missing from the
        // feed, never count as off air.
        LiveStatusFeed.liveByChannel()?.let { live ->
            offAir.value =
                catalog.value.channels
                    .filter { it.youtubeChannelId?.let(live::get) == false }
                    .map { it.id }
                    .toSet()
        }
    }
}
