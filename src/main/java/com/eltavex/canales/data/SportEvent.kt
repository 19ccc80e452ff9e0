/*
 * Models one sports fixture as a kotlinx-serializable record; properties with defaults may be
 * absent from decoded input.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * The start time is kept as an unparsed string, so any code that needs a time must parse it
 * itself.
 */
@Serializable
data class SportEvent(
    val id: String,
    val competition: String,
    val competitionId: String? = null,
    val color: String? = null,
    val home: String,
    val away: String,
    val homeLogo: String? = null,
    val awayLogo: String? = null,
    val start: String,
    val durationMinutes: Int = 120,
    val timeConfirmed: Boolean = true,
    val status: String? = null,
    val watch: Map<String, List<WatchOption>> = emptyMap(),
)
