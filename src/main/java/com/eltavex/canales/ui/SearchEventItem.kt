/*
 * Renders one search-result event as an EventCard in a lazy list, picking it by index and handing
 * the card its watch names and an open action.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.eltavex.canales.data.SportEvent

/** An event of the search results at a lazy-list index: live ones, or upcoming with [live] false. */
internal class SearchEventItem(
    private val items: List<SportEvent>,
    private val watchNames: (SportEvent) -> List<String>,
    private val onOpenEvent: (SportEvent) -> Unit,
    private val live: Boolean = true,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val event = items[index]
        val watch = watchNames(event)
        EventCard(
            event,
            live,
            false,
            watch,
            false,
            remember { NoOpFocusHandled },
            remember(onOpenEvent, event) { OpenEventAction(onOpenEvent, event) },
        )
    }
}
