/*
 * Binds one event and an open callback, so a plain no-argument call opens that event.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

private class LiveNowRowSecondOpenEvent(
    private val onOpenEvent: (SportEvent) -> Unit,
    private val event: SportEvent
) : () -> Unit {
    override fun invoke() {
                            onOpenEvent(event)
                        }
}
