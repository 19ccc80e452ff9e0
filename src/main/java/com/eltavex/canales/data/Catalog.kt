/*
 * Holds a versioned catalog decoded with kotlinx.serialization, where version, sections and
 * channels must be present and every other list or map falls back to empty when absent.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Decoding input that lacks any field without a default throws instead of producing a partial
 * catalog.
 */
@Serializable
data class Catalog(
    val version: Int,
    val countries: List<Country> = emptyList(),
    val categories: List<Category> = emptyList(),
    val sections: List<Section>,
    val channels: List<Channel>,
    val popularity: Map<String, Int> = emptyMap(),
    val classicGenres: List<Category> = emptyList(),
    val classics: List<Classic> = emptyList(),
    val classicVideos: List<Classic> = emptyList(),
    val cineChannels: List<CineChannel> = emptyList(),
    val airSignals: List<AirSignal> = emptyList(),
)
