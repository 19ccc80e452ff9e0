package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, name, section, country, language or officialSite is missing; every other
 * field may be omitted.
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val section: String,
    val category: String = "noticias",
    val country: String,
    val language: String,
    val streamUrl: String? = null,
    val youtubeChannelId: String? = null,
    val market: String? = null,
    val state: String? = null,
    val network: String? = null,
    val logoUrl: String? = null,
    val artworkUrl: String? = null,
    val kind: String? = null,
    val officialSite: String,
    val officialApps: List<Provider> = emptyList(),
    /** Call signs of the channel's over-the-air broadcast. */
    val air: List<String> = emptyList(),
)

/** The local-news area of the channel (its US state, else its market), or null when national. */
val Channel.area: String?
    get() = market?.let { state ?: it }

/** Whether the channel is an audio-only radio stream. */
val Channel.isRadio: Boolean
    get() = kind == "radio"

/** The card's second line: network and market, whichever are known. */
val Channel.subtitle: String
    get() = listOfNotNull(network, market).joinToString(" · ")
