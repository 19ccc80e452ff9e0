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
)
