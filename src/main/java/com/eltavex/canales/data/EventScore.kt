package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Score of an event, with an optional match clock. */
@Serializable
data class EventScore(
    val home: Int,
    val away: Int,
    val clock: String? = null,
)
