package com.eltavex.canales.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferencia (on por defecto) + estado de avisos de eventos. Guarda los ids ya mostrados
 * para no repetir. El aviso empieza [BEFORE_MILLIS] antes del arranque y aguanta
 * [AFTER_MILLIS] después.
 */
object EventAlerts {

    private const val KEY_ENABLED = "event_alerts_enabled"
    private const val KEY_SHOWN = "event_alerts_shown"

    /**
     * Example: for a 20:00 start the in-app alert runs from 19:50 until just before 20:30, and the
     * morning one from 18:00 until just before 19:50.
     */
    const val BEFORE_MILLIS = 10 * 60_000L
    const val AFTER_MILLIS = 30 * 60_000L

    /**
     * Ventana de anticipación del aviso matutino: hasta 2h antes del arranque (con el evento
     * aún no empezado).
     */
    const val EARLY_MILLIS = 2 * 60 * 60_000L

    /** Eventos especiales vigilados. */
    @Volatile var specials: List<SpecialEvent> = emptyList()

    /** País cuyo calendario de [specials] se vigila. */
    @Volatile var watchCountry: String = ""

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences("canales", Context.MODE_PRIVATE)
    }

    /**
     * Before init there are no prefs, so reads give true and writes are dropped.
     */
    var enabled: Boolean
        get() = prefs?.getBoolean(KEY_ENABLED, true) ?: true
        set(value) { prefs?.edit()?.putBoolean(KEY_ENABLED, value)?.apply() }

    private fun shown(): Set<String> = prefs?.getStringSet(KEY_SHOWN, emptySet()) ?: emptySet()

    fun markShown(eventId: String) {
        // Solo se conservan los 40 últimos ids
        prefs?.edit()?.putStringSet(KEY_SHOWN, (shown() + eventId).toList().takeLast(40).toSet())?.apply()
    }

    /** Clave del aviso matutino de un evento (el in-app corto usa el id a secas). */
    fun todayKey(eventId: String) = "$eventId|today"

    /** El evento especial que toca avisar ahora, o null. */
    fun pending(nowMillis: Long = ServerClock.now(), includeToday: Boolean = false): EventAlert? {
        // While Analytics.kidsActive is true nothing is returned, the morning alert included.
        if (Analytics.kidsActive) return null
        return pending(specials, watchCountry, nowMillis, shown(), enabled, includeToday)
    }

    /** Versión pura (sin estado global). */
    fun pending(
        specials: List<SpecialEvent>, watchCountry: String, nowMillis: Long,
        shown: Set<String>, enabled: Boolean, includeToday: Boolean = false
    ): EventAlert? {
        if (!enabled) return null
        // Solo eventos con alerts: true que se emiten en el país vigilado (watch[país] no vacío).
        val alerts = specials.filter { it.alerts && it.watch[watchCountry].orEmpty().isNotEmpty() }.mapNotNull { e ->
            val start = EpgFeed.parseIso(e.start) ?: return@mapNotNull null
            when {
                // Branch order matters: the morning case comes before the id check, so an in-app
                // alert already shown never blocks it, since it has its own key.
                nowMillis >= start + AFTER_MILLIS -> null // ya acabó
                nowMillis < start - BEFORE_MILLIS -> {
                    // Aviso matutino: entre 2h antes y la ventana de 10', uno por evento.
                    if (includeToday && todayKey(e.id) !in shown &&
                        nowMillis >= start - EARLY_MILLIS) {
                        EventAlert(e, false, 0, today = true, startMillis = start)
                    } else null
                }
                // This covers both soon and started, so once either is marked shown under the bare
                // id, the other is skipped too.
                e.id in shown -> null // ya se mostró
                // Minutes round up: 9 min 1 s left gives (541000 + 59999) / 60000 = 10.
                nowMillis < start -> EventAlert(
                    e, false, minutes = ((start - nowMillis + 59_999) / 60_000).toInt(), startMillis = start
                )
                else -> EventAlert(e, true, minutes = 0, startMillis = start)
            }
        }
        // Prioridad: el matutino del día no tapa el aviso in-app de un evento que está
        // empezando ahora.
        return alerts.firstOrNull { !it.today } ?: alerts.firstOrNull()
    }
}
