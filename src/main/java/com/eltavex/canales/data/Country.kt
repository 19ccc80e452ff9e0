/*
 * Serializable country record; the titles map defaults to empty when absent.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class Country(
    val code: String,
    val title: String,
    val flag: String,
    val titles: Map<String, String> = emptyMap(),
)
