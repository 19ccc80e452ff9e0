package com.eltavex.canales.data

import kotlinx.serialization.Serializable

// One way to watch a channel. All fields are optional; `note` is a short hint.
@Serializable
data class WatchOption(
    val provider: String? = null,
    val channel: String? = null,
    val label: String? = null,
    val note: String? = null,
)
