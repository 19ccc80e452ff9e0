package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Un canal de YouTube con su lista de vídeos. */
@Serializable
data class VerticalChannel(
    val id: String,
    val name: String,
    val language: String = "es",
    // Id de canal de YouTube; opcional, vacío si no se conoce.
    val youtubeChannelId: String = "",
    val logoUrl: String? = null,
    val videos: List<VerticalVideo> = emptyList(),
)
