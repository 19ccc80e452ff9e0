package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.localized

/** Pide el feed de eventos si nunca se pidió, o si la pestaña Eventos está
 *  abierta y el último fetch tiene más de 5 minutos. */
private class EventsFetchLoader(
    private val repository: EventsRepository,
    private val eventsFetchedAt: MutableState<Long>,
    private val nav: MutableState<NavKey>,
    private val language: AppLanguage,
    private val events: MutableState<EventsFeed>,
) {
    suspend operator fun invoke() {
        // Skips unless there was never a fetch (0), or Events is open and more than 300_000 ms
        // have passed. Exactly 5 minutes still skips.
        if (eventsFetchedAt.value != 0L &&
            (nav.value != NavKey.Events || System.currentTimeMillis() - eventsFetchedAt.value <= 300_000L)
        ) {
            return
        }
        // The time is stamped before the request, so a null result still counts as a fetch and the
        // old events stay.
        eventsFetchedAt.value = System.currentTimeMillis()
        repository.fetchRemote()?.let { remote ->
            events.value = remote.localized(language)
        }
    }
}
