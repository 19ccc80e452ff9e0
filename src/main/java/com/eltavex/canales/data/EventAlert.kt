package com.eltavex.canales.data

/**
 * Un aviso de evento pendiente. [today] marca el aviso matutino (agenda del día); el resto
 * son avisos in-app (en breve / en curso) de eventos especiales con "alerts": true.
 */
data class EventAlert(
    val event: SpecialEvent,
    val started: Boolean,
    val minutes: Int,
    val today: Boolean = false,
    val startMillis: Long = 0,
) {
    /** Fase del aviso: "today", "started" o "soon". */
    val phase: String get() = if (today) "today" else if (started) "started" else "soon"

    /** Por evento y estado, no por evento a secas. */
    val key: String
        get() = event.id + if (today) "|today" else if (started) "|on" else "|soon"

    /** Clave bajo la que se anota mostrado (la del matutino no bloquea al evento entero). */
    val shownKey: String get() = if (today) EventAlerts.todayKey(event.id) else event.id
}
