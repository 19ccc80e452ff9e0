/*
 * Serializable place of a weather report; country "US" shows °F.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Empty defaults make both fields optional when deserializing.
 */
@Serializable data class WeatherPlace(
    val name: String = "",
    val country: String = "",
)
