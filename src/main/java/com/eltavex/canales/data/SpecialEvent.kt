package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Evento especial serializable.
 */
@Serializable
data class SpecialEvent(
    val id: String,
    val title: String,
    val titles: Map<String, String> = emptyMap(),
    val icon: String = "",
    val start: String,
    val durationMinutes: Int = 180,
    val watch: Map<String, List<WatchOption>> = emptyMap(),
    val alert: Boolean? = null, // null = avisar salvo ids "yt-"
    val season: String? = null,
    val category: String? = null,
) {
    /** Avisar según [alert]; si falta, avisar salvo que el id empiece por "yt-". */
    val alerts: Boolean get() = alert ?: !id.startsWith("yt-")

    /** El especial como evento puntual. */
    fun toEvent(language: AppLanguage, competition: String): SportEvent = SportEvent(
        id = "special-$id",
        competition = listOf(icon, competition).filter { it.isNotEmpty() }.joinToString(" "),
        competitionId = "especiales",
        color = "#C85500",
        home = titles[language.tag] ?: title,
        "",
        start = start,
        durationMinutes = durationMinutes,
        watch = watch,
    )
}
