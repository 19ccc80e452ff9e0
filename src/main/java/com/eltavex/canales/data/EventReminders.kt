package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf

/**
 * Recordatorios de eventos marcados por el usuario. Estado observable: marcar / desmarcar
 * refresca la agenda en directo. Cada marcado guarda la hora de arranque del evento y se
 * poda cuando ya ha caducado.
 */
object EventReminders {

    private const val KEY = "event_reminders"

    /** Máximo de marcados a la vez. */
    const val MAX = 20

    /** Tiempo desde el arranque tras el que un marcado se poda. */
    private const val KEEP_MILLIS = 24 * 60 * 60_000L

    /** Margen antes del arranque: dentro de él ya no se puede marcar y empieza el aviso. */
    const val BEFORE_MILLIS = 10 * 60_000L

    /** Margen tras el arranque durante el que el marcado aún se dispara. */
    const val AFTER_MILLIS = 30 * 60_000L

    // Mapa id de evento → hora de arranque (epoch ms). Estado observable.
    private val markedState = mutableStateOf(emptyMap<String, Long>())

    /**
     * Reading through the state value lets Compose readers see mark changes.
     */
    val marked: Map<String, Long> get() = markedState.value

    private var prefs: SharedPreferences? = null

    /** Carga y poda lo caducado; guarda si se podó algo. */
    fun init(context: Context, nowMillis: Long = System.currentTimeMillis()) {
        prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)
        val loaded = decode(prefs?.getStringSet(KEY, emptySet()) ?: emptySet())
        markedState.value = prune(loaded, nowMillis)
        // This compares with the decoded map, so only pruning triggers a rewrite; unparseable
        // strings on their own stay stored.
        if (markedState.value.size != loaded.size) save()
    }

    fun isMarked(eventId: String): Boolean = eventId in marked

    /**
     * Alterna el marcado. Devuelve si queda marcado (false también si la agenda está llena).
     */
    fun toggle(event: SportEvent): Boolean {
        val unmark = event.id in marked
        // The cap only blocks adding; unmarking works even when full.
        if (!unmark && marked.size >= MAX) return false
        // The start time is captured here; pruning later uses this stored value, not the event's
        // current time.
        markedState.value = if (unmark) marked - event.id else marked + (event.id to event.startMillis)
        save()
        return !unmark
    }

    /** Borra un marcado. */
    fun remove(eventId: String) {
        if (eventId !in marked) return
        markedState.value = marked - eventId
        save()
    }

    private fun save() {
        // Before init prefs is null, and the change stays in memory only.
        prefs?.edit()?.putStringSet(KEY, encode(marked))?.apply()
    }

    /** Persistencia: "id hora" por cada marcado. */
    internal fun encode(marked: Map<String, Long>): Set<String> = marked.map { "${it.key} ${it.value}" }.toSet()

    internal fun decode(saved: Set<String>): Map<String, Long> = saved.mapNotNull { item ->
        val time = item.substringAfterLast(' ', "").toLongOrNull() ?: return@mapNotNull null
        item.substringBeforeLast(' ').ifEmpty { return@mapNotNull null } to time
    }.toMap()

    /** ¿Se puede marcar este evento ahora mismo? Hace falta hora real y que falte > 10'. */
    fun canMark(event: SportEvent, nowMillis: Long): Boolean =
        event.timeConfirmed && event.startMillis > 0 &&
            nowMillis < event.startMillis - BEFORE_MILLIS

    /**
     * El marcado que toca avisar ahora, o null: hora confirmada y dentro de la ventana desde
     * [BEFORE_MILLIS] antes hasta [AFTER_MILLIS] después del arranque. El más temprano primero.
     */
    fun due(events: List<SportEvent>, marked: Map<String, Long>, nowMillis: Long): SportEvent? =
        events
            .filter { it.id in marked && it.timeConfirmed }
            .filter { nowMillis >= it.startMillis - BEFORE_MILLIS && nowMillis < it.startMillis + AFTER_MILLIS }
            .minByOrNull { it.startMillis }

    /**
     * El canal del evento en el país vigilado si hay exactamente una opción; si no, null.
     */
    fun directChannel(event: SportEvent, watchCountry: String): String? =
        event.watch[watchCountry].orEmpty().singleOrNull()?.channel

    /**
     * ¿Se está viendo ya el partido? Sí si el canal en reproducción es uno de los del evento
     * en el país vigilado.
     */
    fun watching(event: SportEvent, watchCountry: String, playingChannelId: String?): Boolean {
        if (playingChannelId == null) return false
        return event.watch[watchCountry].orEmpty().any { it.channel == playingChannelId }
    }

    /**
     * Poda: fuera los marcados cuyo arranque pasó hace más de [KEEP_MILLIS].
     */
    internal fun prune(marked: Map<String, Long>, nowMillis: Long): Map<String, Long> =
        marked.filterValues { nowMillis < it + KEEP_MILLIS }
}
