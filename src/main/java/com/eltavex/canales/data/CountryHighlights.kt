/*
 * Builds a country's highlight list from sports events and promo titles. Events are kept if
 * unfinished, watchable in the country, and either live or starting before the later of next
 * midnight and three hours from now. They are sorted live-first, then by start, and split into
 * local and other matches by competition or team name. Whether any local match is live or imminent
 * decides if promos lead, or sit between local and other matches.
 */
package com.eltavex.canales.data

import java.util.Calendar
import java.util.TimeZone

const val MAX_HIGHLIGHT_MATCHES = 12
/**
 * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
 */
const val SOON_MILLIS = 3L * 60 * 60 * 1000

// Competiciones locales de cada país (incluye copas nacionales).
private val LOCAL_COMPETITIONS = mapOf(
    "CL" to setOf("chi1"),
    "AR" to setOf("arg1", "copaarg"),
    "BR" to setOf("bra1", "copabr"),
    "CO" to setOf("col1"),
    "MX" to setOf("mex1"),
    "PE" to setOf("per1"),
    "EC" to setOf("ecu1"),
    "UY" to setOf("uru1"),
    "PY" to setOf("par1"),
    "BO" to setOf("bol1"),
    "US" to setOf("mls", "nfl", "nba", "nhl", "mlb"),
    "ES" to setOf("laliga", "copadelrey"),
    "IT" to setOf("seriea", "coppaitalia"),
)

private val SOUTH_AMERICA = setOf("CL", "AR", "BO", "BR", "CO", "EC", "PY", "PE", "UY")
private val CONTINENTAL_COMPETITIONS = setOf("libertadores", "sudamericana")

// Nombres alternativos con los que aparecen las selecciones nacionales.
private val NATIONAL_TEAM_ALIASES = mapOf(
    "US" to setOf("united states", "usa", "estados unidos", "eeuu", "ee uu"),
    "BR" to setOf("brazil", "brasil"),
    "ES" to setOf("spain", "espana"),
    "IT" to setOf("italy", "italia"),
)

/**
 * A competition match counts first; otherwise the normalized home or away name must equal the
 * normalized country name or one of the aliases, which are compared as written without
 * normalizing.
 */
fun SportEvent.isLocalTo(country: String, countryName: String): Boolean {
    competitionId?.let { id ->
        if (id in LOCAL_COMPETITIONS[country].orEmpty()) return true
        // Continental cups count as local for every listed South American country, so a
        // libertadores match is local to both Chile and Peru.
        if (country in SOUTH_AMERICA && id in CONTINENTAL_COMPETITIONS) return true
    }
    val names = setOf(countryName.normalizedForSearch()) +
        NATIONAL_TEAM_ALIASES[country].orEmpty()
    return home.normalizedForSearch() in names || away.normalizedForSearch() in names
}

/**
 * Clears the time fields to reach the start of the current day in the zone, then adds one day,
 * giving the next midnight; day-of-year rollover carries into the year.
 */
fun endOfDayMillis(nowMillis: Long, zone: TimeZone): Long =
    Calendar.getInstance(zone).run {
        timeInMillis = nowMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, 1)
        timeInMillis
    }

// Si algún partido local está en vivo o comienza en las próximas tres horas,
// los partidos locales van antes que las promos; si no, las promos van primero.
fun countryHighlights(
    country: String,
    countryName: String,
    events: List<SportEvent>,
    titles: List<Promo>,
    nowMillis: Long,
    zone: TimeZone = TimeZone.getDefault(),
): List<Highlight> {
    // Late in the day the window stretches: at 23:00 the cutoff is 02:00, because now plus three
    // hours is later than midnight.
    val endOfDay = maxOf(endOfDayMillis(nowMillis, zone), nowMillis + SOON_MILLIS)
    val playable = events
        .filter { event ->
            !event.isFinished(nowMillis) &&
                event.watch[country]?.isNotEmpty() == true &&
                (event.isLive(nowMillis) || event.startMillis < endOfDay)
        }
        // En vivo primero, después orden cronológico.
        .sortedWith(compareByDescending<SportEvent> { it.isLive(nowMillis) }.thenBy { it.startMillis })

    val local = playable.filter { it.isLocalTo(country, countryName) }
    val other = playable.filter { !it.isLocalTo(country, countryName) }

    // Only local matches decide the ordering; an imminent foreign match does not move promos back.
    val soonEnough = local.any { it.isLive(nowMillis) || it.startMillis < nowMillis + SOON_MILLIS }
    if (!soonEnough) {
        // No imminent local match: every promo goes first, followed by up to 12 matches with
        // locals before others.
        return titles.map(Highlight::Title) +
            (local + other).take(MAX_HIGHLIGHT_MATCHES).map { it.asMatch(nowMillis) }
    }

    // The cap applies before splitting, so locals take slots first: with 15 local and 5 other
    // matches, 12 locals appear and no others.
    val nearMatches = (local + other).take(MAX_HIGHLIGHT_MATCHES)
    return nearMatches.filter { it in local }.map { it.asMatch(nowMillis) } +
        titles.map(Highlight::Title) +
        nearMatches.filter { it !in local }.map { it.asMatch(nowMillis) }
}

private fun SportEvent.asMatch(nowMillis: Long): Highlight.Match =
    Highlight.Match(this, isLive(nowMillis))
