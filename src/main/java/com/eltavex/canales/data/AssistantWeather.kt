package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Clima para el asistente: condiciones actuales y lista de días. */
@Serializable
data class AssistantWeather(
    val city: String,
    val cityId: String = "",
    val unit: String = "°C",
    val current: AssistantNow,
    val days: List<AssistantDay> = emptyList(),
    val attribution: String = "",
)
