/*
 * Serializable day with a date string, integer min and max, and an optional symbol.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantDay(
    val date: String,
    val min: Int,
    val max: Int,
    val symbol: String? = null,
)
