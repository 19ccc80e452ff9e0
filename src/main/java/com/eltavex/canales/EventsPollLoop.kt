/*
 * Polls the events feed forever on a five-minute tick. It shares eventsFetchedAt with the other
 * events fetcher, so a recent fetch made elsewhere makes the next poll skip.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository
import com.eltavex.canales.data.localized
import kotlinx.coroutines.delay

/** Cada 5 minutos vuelve a pedir el feed de eventos si el último fetch tiene
 *  al menos 5 minutos. */
private class EventsPollLoop(
    private val repository: EventsRepository,
    private val eventsFetchedAt: MutableState<Long>,
    private val language: AppLanguage,
    private val events: MutableState<EventsFeed>,
) {
    suspend operator fun invoke() {
        while (true) {
            // The wait comes first, so the loop never fetches right away. It stops only when its
            // coroutine is cancelled.
            delay(300_000L)
            val now = System.currentTimeMillis()
            // If another fetch ran 100 s before the tick, the gap is 100000 < 300000 and this
            // round is skipped.
            if (now - eventsFetchedAt.value >= 300_000L) {
                // The timestamp is stamped before the request, so a null result still counts as a
                // fetch and keeps the old feed.
                eventsFetchedAt.value = System.currentTimeMillis()
                repository.fetchRemote()?.let { remote ->
                    events.value = remote.localized(language)
                }
            }
        }
    }
}
