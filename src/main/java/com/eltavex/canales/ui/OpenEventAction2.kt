package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

// Opens the captured event when invoked.
class OpenEventAction2(
    private val onOpenEvent: (SportEvent) -> Unit,
    private val event: SportEvent,
) : () -> Unit {
    /**
     * Holds one event, so invoking it repeatedly always opens the same event.
     */
    override fun invoke() = onOpenEvent(event)
}
