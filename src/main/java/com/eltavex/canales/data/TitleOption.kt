/*
 * Serializable record describing one title option with its service, name, type and link.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Provider and color default to null, so decoded input may omit them.
 */
@Serializable
data class TitleOption(
    val service: String,
    val provider: String? = null,
    val name: String,
    val color: String? = null,
    val type: String,
    val link: String,
)
