/*
 * Serializable model of one named row of title items tied to a service.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class TrendingRow(
    val service: String,
    val provider: String? = null,
    val name: String,
    val color: String? = null,
    val items: List<TitleItem>,
)
