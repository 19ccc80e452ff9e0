package com.eltavex.canales.data

import kotlinx.serialization.Serializable

/**
 * Sección genérica: identificador y título.
 */
@Serializable
data class Section(val id: String, val title: String)
