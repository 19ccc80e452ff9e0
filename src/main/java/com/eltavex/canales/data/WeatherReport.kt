/*
 * Holds one weather reading for kotlinx.serialization; every field except temperatureC has a
 * default, so input may omit them.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails when temperatureC is absent, since it alone lacks a default.
 */
@Serializable
data class WeatherReport(
    val updatedAt: String? = null,
    val place: WeatherPlace = WeatherPlace(),
    val temperatureC: Int,
    val windKmh: Int? = null,
    val symbol: String? = null,
    val alertsSupported: Boolean = false,
    val alerts: List<WeatherAlert> = emptyList(),
    val attribution: String? = null,
    val viewerCountry: String? = null,
)
