/*
 * A no-argument action that passes the event fixed at construction to the open callback.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

private class LiveNowRowOpenEvent(
    private val onOpenEvent: (SportEvent) -> Unit,
    private val event: SportEvent
) : () -> Unit {
    override fun invoke() {
                            onOpenEvent(event)
                        }
}
