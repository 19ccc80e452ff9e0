package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Only id, title and genre have no default, so decoding fails if they are missing; any other
 * absent field takes its default value.
 */
@Serializable
data class Classic(
    val id: String,
    val title: String,
    val titles: Map<String, String> = emptyMap(),
    val year: Int? = null,
    val genre: String,
    val description: String = "",
    val descriptions: Map<String, String> = emptyMap(),
    // Para videos directos - URL reproducible
    val videoUrl: String = "",
    // Para videos de YouTube - ID de video
    val youtubeVideoId: String? = null,  // ej: "dQw4w9WgXcQ" (solo el ID, no la URL completa)
    val publisher: String? = null,
    val durationSeconds: Int = 0,
    val language: String = "en",
    val subtitles: String? = null,
    val posterUrl: String? = null,
    val sourceUrl: String? = null,
    val license: String = "",
    val licenses: Map<String, String> = emptyMap()
)
