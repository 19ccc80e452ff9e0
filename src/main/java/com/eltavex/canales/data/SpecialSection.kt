package com.eltavex.canales.data

/**
 * Una sección de especiales: un grupo de eventos con su id y su título.
 */
data class SpecialSection(
    val id: String,
    val title: String,
    val events: List<SportEvent>,
)
