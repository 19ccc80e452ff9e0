/*
 * Holds a channel id, a status string and two callbacks: one taking an Int, one taking nothing.
 */
package com.eltavex.canales.ui

class LinearContext(
    val channelId: String,
    val status: String,
    val onZap: (Int) -> Unit,
    val onEnded: () -> Unit,
)
