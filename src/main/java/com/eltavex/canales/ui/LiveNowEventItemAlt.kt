/*
 * Looks up a sport event by its lazy-list index, draws it as an EventCard with its watch names,
 * and passes the event to onOpenEvent on click.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.eltavex.canales.data.SportEvent

class LiveNowEventItemAlt(
    private val items: List<SportEvent>,
    private val onShown: (String, String, String?, Boolean?) -> Unit,
    private val watchNames: (SportEvent) -> List<String>,
    private val onOpenEvent: (SportEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        // Keyed on event.id, so recompositions don't repeat the report, but a new event at this
        // index does. Id 7 is reported as "event:7" with type "event" and two nulls.
        LaunchedEffect(event.id) { onShown("event:${event.id}", "event", null, null) }
        EventCard(
            event,
            false,
            false,
            watchNames(event),
            false,
            {},
            { onOpenEvent(event) },
        )
    }
}
