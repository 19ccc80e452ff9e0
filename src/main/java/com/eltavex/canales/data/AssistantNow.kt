/*
 * Serializable current weather: a whole-number temperature and an optional symbol.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Temp must be present when decoding; symbol defaults to null.
 */
@Serializable
data class AssistantNow(val temp: Int, val symbol: String? = null)
