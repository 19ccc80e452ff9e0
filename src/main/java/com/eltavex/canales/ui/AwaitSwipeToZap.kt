package com.eltavex.canales.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange

import kotlin.math.abs

/**
 * Sigue un puntero en la fase Initial hasta que se levanta y reconoce el gesto:
 * un deslizamiento vertical de al menos [minDistance] (y más del doble de largo que el
 * desplazamiento horizontal) llama a [currentUp] o [currentDown]; un movimiento menor que
 * [touchSlop] en ambos ejes llama a [currentTap].
 */
suspend fun AwaitPointerEventScope.awaitSwipeToZap(
    minDistance: Float,
    touchSlop: Float,
    currentUp: State<() -> Unit>,
    currentDown: State<() -> Unit>,
    currentTap: State<() -> Unit>,
) {
    // The Initial pass with requireUnconsumed = false sees the down before children and even if
    // they consume it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var dx = 0f
    var dy = 0f
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        // If the tracked pointer disappears from an event, the gesture is judged on the totals so
        // far.
        val change = event.changes.firstOrNull { it.id == down.id }
            ?: break
        if (change.pressed) {
            // positionChange only reads the delta and does not consume it, so children still
            // receive the moves.
            val delta = change.positionChange()
            dx += delta.x
            dy += delta.y
        } else {
            break
        }
    }
    when {
        // With minDistance 100, dy = -150 and dx = 60 give up (150 > 120). With dx = 80, nothing
        // fires (150 < 160).
        abs(dy) >= minDistance && abs(dy) > 2 * abs(dx) -> {
            // Vertical: hacia arriba = currentUp, hacia abajo = currentDown.
            if (dy < 0f) currentUp.value() else currentDown.value()
        }
        // Movement between touchSlop and the swipe threshold triggers nothing.
        abs(dx) < touchSlop && abs(dy) < touchSlop -> currentTap.value()
    }
}
