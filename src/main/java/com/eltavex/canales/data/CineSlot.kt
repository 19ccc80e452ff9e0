package com.eltavex.canales.data

/**
 * Which classic a cine channel airs at a given instant, how far into it the
 * broadcast is, and when it ends on the wall clock.
 * @property endsAtMillis Wall-clock end of the current item.
 */
data class CineSlot(
    val classic: Classic,
    val offsetMillis: Long,
    val startedAtMillis: Long,
    val endsAtMillis: Long,
    val next: Classic,
)
