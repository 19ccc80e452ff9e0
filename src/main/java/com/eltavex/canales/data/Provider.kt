/*
 * Describes one provider as a serializable record; id, name and url are required, and every other
 * field has a default.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class Provider(
    val id: String,
    val name: String,
    val color: String = "#3D4A5C",
    val packages: List<String> = emptyList(),
    val url: String,
    val affiliateUrl: String? = null,
    val searchUrl: String? = null,
    val free: Boolean = false,
    val tvApp: Boolean = true,
)
