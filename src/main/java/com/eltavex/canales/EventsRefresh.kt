/*
 * Runs fetchEventsLoop only while the given lifecycle is at least STARTED, writing results into
 * the shared events state.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository

private suspend fun eventsRefresh(
    lifecycle: Lifecycle,
    eventsRepository: EventsRepository,
    eventsFetchedAt: MutableState<Long>,
    language: AppLanguage,
    events: MutableState<EventsFeed>,
) {
    // repeatOnLifecycle cancels the block when the lifecycle drops below STARTED and runs it
    // afresh on the next start. It suspends until the lifecycle is destroyed.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        fetchEventsLoop(eventsRepository, eventsFetchedAt, language, events)
    }
}
