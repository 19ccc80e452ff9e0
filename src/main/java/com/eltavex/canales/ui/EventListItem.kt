/*
 * Renders one lazy-list row by index. It casts the item to a SportEvent, reads live and finished
 * flags from the shared clock now, and names the watch options for watchCountry through the
 * provider and channel maps. It also decides whether the row requests focus. EventCard gets these
 * values plus a remembered callback that stores the event in openEvent and logs analytics.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.Channel
import com.eltavex.canales.data.Provider
import com.eltavex.canales.data.SportEvent
import com.eltavex.canales.data.isFinished
import com.eltavex.canales.data.isLive

class EventListItem(
    private val items: List<Any?>,
    private val watchCountry: String,
    private val focusRequestId: String?,
    private val upcoming: Map<String, List<SportEvent>>,
    private val onFocusRequestHandled: () -> Unit,
    private val now: MutableLongState,
    private val providersById: Map<String, Provider>,
    private val channelsById: Map<String, Channel>,
    private val openEvent: MutableState<SportEvent?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Callers must pass only indexes whose item is a SportEvent, or the cast throws.
        val e = items[index] as SportEvent
        val live = e.isLive(now.longValue)
        val finished = e.isFinished(now.longValue)
        // Provider name first, then channel name, then the option's own label
        val optionNames = (e.watch[watchCountry] ?: emptyList()).mapNotNull { w ->
            w.provider?.let { providersById[it]?.name }
                ?: w.channel?.let { channelsById[it]?.name }
                ?: w.label
        }
        // An exact id match wins. Otherwise the FOCUS_FIRST marker picks the first event of the
        // first upcoming group.
        val scrollTarget = e.id == focusRequestId ||
            (focusRequestId == FOCUS_FIRST && e.id == upcoming.values.first().first().id)
        // Keyed on e and watchCountry, so the lambda is rebuilt only when the event or the country
        // changes.
        val onOpen: () -> Unit = remember(e, watchCountry) {
            {
                openEvent.value = e
                Analytics.track("event_open", props = mapOf("event" to e.id, "country" to watchCountry))
            }
        }
        EventCard(
            event = e,
            live = live,
            finished = finished,
            optionNames = optionNames,
            requestFocus = scrollTarget,
            onFocusHandled = onFocusRequestHandled,
            onOpen,
        )
    }
}
