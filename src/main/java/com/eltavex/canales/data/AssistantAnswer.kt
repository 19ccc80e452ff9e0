/*
 * Serializable assistant reply; every field has a default, so keys missing from input decode as
 * status "failed" with empty content.
 */
package com.eltavex.canales.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantAnswer(
    val status: String = "failed",
    val reply: String = "",
    val titles: List<TitleItem> = emptyList(),
    val events: List<String> = emptyList(),
    val weather: AssistantWeather? = null,
    val links: List<AssistantLink> = emptyList(),
)
