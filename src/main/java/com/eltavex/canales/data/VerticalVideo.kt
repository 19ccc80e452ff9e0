package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Un vídeo de YouTube de un canal. `views` es opcional. */
@Serializable
data class VerticalVideo(
    val id: String,
    val title: String,
    val published: String = "",
    val views: Long? = null,
) {
    /** Miniatura estándar de YouTube a partir del id de vídeo. */
    val thumbnailUrl: String get() = "https://i.ytimg.com/vi/$id/hq720.jpg"
}
