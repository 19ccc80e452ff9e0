/*
 * Groups sport events into live, upcoming (keyed by a Long) and finished lists.
 */
package com.eltavex.canales.data

data class EventAgenda(
    val live: List<SportEvent>,
    val upcoming: Map<Long, List<SportEvent>>,
    val finished: List<SportEvent>,
) {
    /**
     * True only when all three groups are empty.
     */
    val isEmpty: Boolean get() = live.isEmpty() && upcoming.isEmpty() && finished.isEmpty()
}
