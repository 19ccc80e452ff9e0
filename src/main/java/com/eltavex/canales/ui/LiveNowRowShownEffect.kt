/*
 * Sends a shown report for its stored event: for id 12 the callback gets "event:12", kind "event"
 * and two nulls.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent
import kotlinx.coroutines.CoroutineScope

private class LiveNowRowShownEffect(
    private val onShown: (String, String, String?, Boolean?) -> Unit,
    private val event: SportEvent
) {
    suspend operator fun invoke(scope: CoroutineScope) {
                        onShown("event:${event.id}", "event", null, null)
                    }
}
