/*
 * Defines the serializable shape of an events feed, which bundles providers, competitions, events
 * and a two-level string map named teamNames.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the input, but kotlinx.serialization fails decoding
 * when version, providers or events are absent.
 */
@Serializable
data class EventsFeed(
    val version: Int,
    val updatedAt: String? = null,
    val sample: Boolean = false,
    val rightsVerified: Boolean = true,
    val providers: List<Provider>,
    val competitions: List<CompetitionInfo> = emptyList(),
    val events: List<SportEvent>,
    val teamNames: Map<String, Map<String, String>> = emptyMap()
)
