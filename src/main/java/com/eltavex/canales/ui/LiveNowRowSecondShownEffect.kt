/*
 * Reports its stored event as shown, building the id from the event id, so event 7 is sent as
 * "event:7" with kind "event".
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent
import kotlinx.coroutines.CoroutineScope

private class LiveNowRowSecondShownEffect(
    private val onShown: (String, String, String?, Boolean?) -> Unit,
    private val event: SportEvent
) {
    suspend operator fun invoke(scope: CoroutineScope) {
                        onShown("event:${event.id}", "event", null, null)
                    }
}
