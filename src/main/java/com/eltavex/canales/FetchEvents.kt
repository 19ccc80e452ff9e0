/*
 * Suspends to fetch the remote events feed, returning the repository's nullable result.
 */
package com.eltavex.canales

import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository

suspend fun fetchEvents(repository: EventsRepository): EventsFeed? =
    repository.fetchRemote()
