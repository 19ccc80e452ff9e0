/*
 * Requests focus, swallowing any exception the focus request throws.
 */
package com.eltavex.canales.ui

import androidx.compose.ui.focus.FocusRequester

internal fun FocusRequester.requestFirstButtonFocus() {
    runCatching { requestFocus() }
}
