package com.eltavex.canales.data

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Margin for events the source does not mark live or finished. For example, a 20:00 start with 90
 * minutes ends at 21:30 and counts as finished from 22:15.
 */
private const val FINISH_MARGIN_MILLIS = 45 * 60 * 1000L

/** Un evento que el origen da en directo se considera terminado solo 3 horas después
 *  de su fin programado, aunque el origen no lo marque como acabado. */
private const val LIVE_OVERRUN_MILLIS = 3 * 60 * 60 * 1000L

/** Tras su fin programado, el evento sigue en la agenda 1 hora más; luego desaparece. */
const val FINISHED_VISIBLE_MILLIS = 60 * 60 * 1000L

/** Aplica el idioma al feed: nombre y nombre corto de cada competición (`nameI18n`,
 *  `shortI18n`), nombre de la competición en cada evento y nombre de cada equipo
 *  (`teamNames`). Si no hay traducción, queda el valor fuente. */
fun EventsFeed.localized(language: AppLanguage): EventsFeed {
    val tag = language.tag
    // Looks up by the source team name. A team with no entry, or no entry for this tag, keeps its
    // name.
    fun team(name: String) = teamNames[name]?.get(tag) ?: name
    val localizedCompetitions = competitions.map {
        it.copy(
            name = it.nameI18n[tag] ?: it.name,
            short = it.shortI18n[tag] ?: it.short,
        )
    }
    // Built from the already translated competitions, so event names match the competition list.
    // Events with a null or unknown competitionId keep their own name.
    val nameById = localizedCompetitions.associate { it.id to it.name }
    return copy(
        competitions = localizedCompetitions,
        events = events.map {
            it.copy(
                competition = it.competitionId?.let(nameById::get) ?: it.competition,
                home = team(it.home),
                away = team(it.away),
            )
        },
    )
}

/** Instante de "next" (ISO UTC) en epoch millis; null si falta o no se puede leer. */
val CompetitionInfo.nextMillis: Long?
    get() = next?.let {
        // A malformed "next" yields null instead of throwing. A new formatter is made on each call
        // because SimpleDateFormat is not thread-safe.
        runCatching {
            java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(it)?.time
        }.getOrNull()
    }

/** Competiciones del buscador: las que tienen eventos, las que se siguen, o las del
 *  país que están fijadas o tienen un próximo evento.
 *  Orden: siguiendo, luego con eventos, luego el resto. */
fun competitionsForFilter(
    competitions: List<CompetitionInfo>,
    withEvents: Set<String>,
    favorites: List<String>,
    watchCountry: String,
): List<CompetitionInfo> = competitions
    .filter {
        // Competitions that only match the country must also be pinned or have a next event.
        it.id in withEvents || it.id in favorites ||
            (it.countries.contains(watchCountry) && (it.pinned || it.next != null))
    }
    .sortedWith(compareBy<CompetitionInfo> {
        // Favorites come first, in their saved order. Every non-favorite gets indexOf -1, and the
        // stable sort keeps their input order.
        when (it.id) {
            in favorites -> 0
            in withEvents -> 1
            else -> 2
        }
    }.thenBy { favorites.indexOf(it.id) })

/** Enlace de afiliado si lo hay; si no, la web del proveedor. */
val Provider.signupUrl: String
    get() = affiliateUrl ?: url

/** Inicio del evento en epoch millis. */
val SportEvent.startMillis: Long
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .parse(start, ParsePosition(0))?.time ?: 0L

/** Fin programado del evento en epoch millis. */
val SportEvent.endMillis: Long
    get() = startMillis + durationMinutes.toLong() * 60_000L

/** Terminado: el origen lo marca como "post", o ya pasó su hora de fin programada
 *  más un margen (más amplio si el origen lo da en directo). */
fun SportEvent.isFinished(nowMillis: Long): Boolean =
    if (status == "post") true
    else if (status == "in") nowMillis >= endMillis + LIVE_OVERRUN_MILLIS
    else nowMillis >= endMillis + FINISH_MARGIN_MILLIS

/** En directo: no terminado y, o bien el origen lo da en directo, o bien su hora
 *  está confirmada y ya ha empezado. */
fun SportEvent.isLive(nowMillis: Long): Boolean =
    !isFinished(nowMillis) && (
        status == "in" || (timeConfirmed && nowMillis >= startMillis)
        )

/** Visible en la agenda hasta una hora después de su fin programado. */
fun SportEvent.isVisible(nowMillis: Long): Boolean =
    nowMillis < endMillis + FINISHED_VISIBLE_MILLIS

/** Título visible del evento: "Local vs Visitante", o solo "Local" si no hay rival. */
val SportEvent.title: String
    get() = if (away.isBlank()) home else "$home vs $away"

/** Texto de búsqueda del evento: local y visitante, o solo local si no hay rival. */
val SportEvent.searchQuery: String
    get() = if (away.isBlank()) home else "$home $away"
