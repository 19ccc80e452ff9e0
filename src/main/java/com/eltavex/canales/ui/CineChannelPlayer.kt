package com.eltavex.canales.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.CineChannel
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.cineSlotAt
import com.eltavex.canales.data.name

/**
 * Plays cine channel [index]: the film its schedule puts at the wall-clock time, from the right
 * offset. Up and down zap through [channels]; at a film's end the schedule's next film starts.
 */
@Composable
fun CineChannelPlayer(
    channels: List<CineChannel>,
    index: Int,
    onIndexChange: (Int) -> Unit,
    classicsById: Map<String, Classic>,
    language: AppLanguage,
    onExit: () -> Unit,
) {
    val channel = channels[index]
    // Bumped at each film's end, so the slot is looked up again at the new time.
    var tick by remember(channel.id) { mutableIntStateOf(0) }
    val reload = remember(channel.id) { EndedReload() }
    var next by remember(channel.id) { mutableStateOf<Classic?>(null) }
    val slot = remember(channel.id, tick) { cineSlotAt(channel, classicsById, System.currentTimeMillis()) }
    if (slot == null) {
        LaunchedEffect(channel.id) { onExit() }
        return
    }
    // A film that ends again within seconds of its restart means the clock still points at it:
    // the next film of the loop plays from its start instead.
    val classic = next ?: slot.classic
    val start = if (next != null) 0L else slot.offsetMillis
    key(channel.id, tick) {
        ClassicPlayerScreen(
            classic,
            start,
            language,
            onExit,
            LinearContext(
                channel.id,
                "${channel.icon}  ${channel.name(language)} · ▲▼",
                { delta -> onIndexChange((index + delta).mod(channels.size)) },
                {
                    next = if (reload.isRecent(classic.id)) slot.next else null
                    reload.mark(classic.id, tick)
                    tick++
                },
            ),
        )
    }
}
