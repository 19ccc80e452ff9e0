package com.eltavex.canales.data

import kotlinx.serialization.Serializable

// One active weather alert. Only `event` is required; the other fields may be null.
@Serializable
data class WeatherAlert(
    val event: String,
    val severity: String? = null,
    val headline: String? = null,
    val ends: String? = null,
)
