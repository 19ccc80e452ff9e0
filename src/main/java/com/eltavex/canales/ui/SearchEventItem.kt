package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.eltavex.canales.data.SportEvent

class SearchEventItem(
    private val items: List<SportEvent>,
    private val watchNames: (SportEvent) -> List<String>,
    private val onOpenEvent: (SportEvent) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val event = items[index]
        // Only the last action opens the event; the no-op is remembered without keys, so it is
        // kept for the item's lifetime.
        EventCard(
            event,
            true,
            false,
            watchNames(event),
            false,
            remember { NoOpEventClick },
            remember(onOpenEvent, event) { OpenEventAction(onOpenEvent, event) },
        )
    }
}
