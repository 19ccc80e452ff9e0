package com.eltavex.canales.data

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun CineChannel.name(language: AppLanguage): String = names[language.tag] ?: name

/**
 * What [channel] is airing at [nowMillis]. Pure and stateless: the position in the
 * loop is nothing more than the modulo below.
 *
 * Returns null when the channel has no playable item (all filtered out for
 * missing duration, or an empty items list).
 */
fun cineSlotAt(
    channel: CineChannel,
    classicsById: Map<String, Classic>,
    nowMillis: Long,
): CineSlot? {
    // Unknown ids and zero-length classics are skipped, not counted in the cycle.
    val items = channel.items
        .mapNotNull { classicsById[it] }
        .filter { it.durationSeconds > 0 }
    if (items.isEmpty()) return null
    val cycleLengthMillis = items.sumOf { it.durationSeconds * 1000L }
    // An unparseable epoch counts from the Unix epoch instead.
    val epochMillis = parseEpoch(channel.epoch) ?: 0L
    // floorMod keeps this in [0, cycle) even before the epoch: items of 60 s and 90 s, 10 s before
    // epoch, give 140000 ms, 80 s into the second.
    val offsetIntoCycle = Math.floorMod(nowMillis - epochMillis, cycleLengthMillis)

    var cursor = 0L
    for ((index, classic) in items.withIndex()) {
        val durationMillis = classic.durationSeconds * 1000L
        if (offsetIntoCycle < cursor + durationMillis) {
            val startedAtMillis = nowMillis - (offsetIntoCycle - cursor)
            return CineSlot(
                classic = classic,
                offsetMillis = offsetIntoCycle - cursor,
                startedAtMillis = startedAtMillis,
                endsAtMillis = startedAtMillis + durationMillis,
                next = items[(index + 1) % items.size],
            )
        }
        cursor += durationMillis
    }
    return null
}

private fun parseEpoch(value: String): Long? =
    runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(value)?.time
    }.getOrNull()
