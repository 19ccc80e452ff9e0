/*
 * Module-internal serializable container holding a list of TitleItem values.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Items defaults to an empty list, so input without that field still decodes.
 */
@Serializable
internal data class TitleSearchResponse(
    val items: List<TitleItem> = emptyList(),
)
