/*
 * Draws one sport event from a lazy list by index as an EventCard, reports it as shown, and opens
 * the event when the card is clicked.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.eltavex.canales.data.SportEvent

class LiveNowEventItem(
    private val items: List<SportEvent>,
    private val onShown: (String, String, String?, Boolean?) -> Unit,
    private val watchNames: (SportEvent) -> List<String>,
    private val onOpenEvent: (SportEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        // The effect is keyed on the event id, so the impression fires once when the item is
        // composed and fires again only if another event fills this slot. Id 42 reports "event:42"
        // with type "event".
        LaunchedEffect(event.id) { onShown("event:${event.id}", "event", null, null) }
        EventCard(
            event,
            true,
            false,
            watchNames(event),
            false,
            {},
            { onOpenEvent(event) },
        )
    }
}
