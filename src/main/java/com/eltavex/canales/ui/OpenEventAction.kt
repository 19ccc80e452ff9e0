package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

// Opens the captured event when invoked.
class OpenEventAction(
    private val onOpenEvent: (SportEvent) -> Unit,
    private val event: SportEvent,
) : () -> Unit {
    /**
     * The event is fixed at construction, so each instance opens only that event.
     */
    override fun invoke() = onOpenEvent(event)
}
