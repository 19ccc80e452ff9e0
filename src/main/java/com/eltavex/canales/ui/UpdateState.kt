/*
 * Update phases form a sealed set, so a when over UpdateState can be exhaustive without an else
 * branch.
 */
package com.eltavex.canales.ui

/** Fases de la instalación de una actualización. */
sealed interface UpdateState {
    data object Available : UpdateState
    data class Downloading(val progress: Float) : UpdateState
    data object Installing : UpdateState
    data class NeedsPermission(val settingsOpened: Boolean? = null) : UpdateState
    data class Failed(val message: String) : UpdateState
}
