package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Datos de una competición (torneo / liga).
 *
 * Solo [id] y [name] son obligatorios al deserializar; el resto toma su valor por
 * defecto si falta. [short] usa [name] cuando no se indica.
 */
@Serializable
data class CompetitionInfo(
    val id: String,
    val name: String,
    val short: String = name,
    val icon: String = "",
    val verified: Boolean = false,
    val nameI18n: Map<String, String> = emptyMap(),
    val shortI18n: Map<String, String> = emptyMap(),
    val countries: List<String> = emptyList(),
    val next: String? = null,
    val pinned: Boolean = false
)
