/*
 * Holds a category group's id, title, and optional keyed alternate titles.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Input without titles still decodes, yielding an empty map.
 */
@Serializable
data class CategoryGroup(
    val id: String,
    val title: String,
    val titles: Map<String, String> = emptyMap(),
)
