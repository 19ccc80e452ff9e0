/*
 * Serializable record of one titled item with optional details and a list of options.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Only id and title are required when decoding, since every other property has a default.
 */
@Serializable
data class TitleItem(
    val id: String,
    val title: String,
    val type: String? = null,
    val year: Int? = null,
    val rating: Int? = null,
    val poster: String? = null,
    val options: List<TitleOption> = emptyList(),
)
