/*
 * Closed set of air states: tuning, playing, or unavailable carrying an Int reason.
 */
package com.eltavex.canales.ui

internal sealed interface AirStatus {
    data object Tuning : AirStatus

    data class Unavailable(val reason: Int) : AirStatus

    data object Playing : AirStatus
}
