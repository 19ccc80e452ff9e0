package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/** Una temporada de un evento especial. */
@Serializable
data class SpecialSeason(
    val id: String,
    val icon: String = "",
    val title: String,
    /** Títulos de la temporada, por clave. */
    val titles: Map<String, String> = emptyMap(),
)
