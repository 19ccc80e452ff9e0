/*
 * Pairs a live status with a signal count that defaults to zero.
 */
package com.eltavex.canales.ui

internal data class CardLive(
    val status: LiveStatus,
    val signals: Int = 0,
)
