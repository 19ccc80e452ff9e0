/*
 * Wraps Compose tap detection as a modifier with an optional long-press handler.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/** Toque sobre el elemento y, opcionalmente, pulsación larga. */
fun Modifier.onTap(onLongPress: (() -> Unit)? = null, action: () -> Unit): Modifier =
    pointerInput(action, onLongPress) {
        // A null onLongPress disables long-press detection; otherwise the press Offset is dropped
        // before calling it.
        detectTapGestures(onTap = { action() }, onLongPress = onLongPress?.let { { _: Offset -> it() } })
    }
