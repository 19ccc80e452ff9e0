package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Raíz del `verticals.json`. */
@Serializable
data class VerticalsFeed(
    val channels: List<VerticalChannel> = emptyList(),
)
