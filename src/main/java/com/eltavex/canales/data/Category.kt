/*
 * Models a serializable category record; only id and title must be present to decode.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Absent icon or titles decode to empty defaults.
 */
@Serializable
data class Category(
    val id: String,
    val icon: String = "",
    val title: String,
    val titles: Map<String, String> = emptyMap()
)
