package com.eltavex.canales.data

/**
 * Etiquetas de la vista Especiales.
 */
data class SpecialLabels(
    val today: String,
    val week: String,
    val other: String,
    val specials: String,
)
